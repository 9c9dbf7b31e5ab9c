/*
 * Hosts a course's screens in one container. It opens a syllabus or course fragment from intent
 * extras, or resumes the last course and objective stored in preferences, then moves through the
 * course's learning objectives as its fragments report back through onFragmentInteraction. Test
 * objectives run in TestActivity, started for a result, and onActivityResult uses the returned
 * result to either go back to the course fragment or advance. The objective list and current index
 * are shared state that the navigation steps read and update, and both are saved and restored
 * across recreation. Landscape switches the window to fullscreen.
 */
package com.ralrelin.medicredits.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.bc.rest.response.DefaultErrorResponse;
import com.zalvivan.nmlearningcore.bl.logic.TextToSpeechManager;
import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveResultStore;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.ui.BillingActivity;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.crashlytics.android.Crashlytics;
import com.ralrelin.medicredits.MediCreditsApplication;
import com.ralrelin.medicredits.R;

import java.util.ArrayList;
import java.util.Date;

public class CourseActivity extends BillingActivity implements OnFragmentInteractionListener {
    /**
     * Course being shown. It is set from the COURSE extra, rebuilt from the stored last course id
     * when continuing, or replaced when a fragment sends COURSE. It is passed on to each objective
     * fragment and to the test activity.
     */
    private Course course;
    private boolean isDemo;
    /**
     * Position in learningObjectives of the objective currently open. It is advanced by
     * loadNextObjective and set when an objective is clicked. Only loadNextObjective and
     * isPenultimateObjective compare it with the list size; other readers use it directly as an
     * index.
     */
    private int currentObjectiveIndex;
    /**
     * Objectives of the course in list order, delivered by a fragment under LEARNING_OBJECTIVES.
     * It is null until a fragment sends it or saved state restores it. An entry is replaced with
     * the fragment's updated copy when the next button is pressed.
     */
    private ArrayList<LearningObject> learningObjectives;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated layout picks up the chosen font size.
        getTheme().applyStyle(FontStyleHelper.getFontStyle(AppPreferences.getInstance(this).getFontSize()),
                true);

        // Orientation is read on each creation, so every new instance decides fullscreen afresh.
        // On older platforms enterFullscreen requests a window feature, which must happen before
        // setContentView below.
        if (isLandscape()) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }

        setContentView(R.layout.activity_course);

        Bundle args = getIntent().getExtras();
        if (null != args) {
            isDemo = args.getBoolean("IS_DEMO", false);

            if (args.containsKey("CourseActivity#LOAD_FRAGMENT")
                    && args.containsKey("COURSE")) {
                course = args.getParcelable("COURSE");
                // After recreation the fragment manager restores the fragments itself, so they are
                // only added on a fresh start; adding them again would stack a second copy.
                if (null == savedInstanceState) {
                    loadFragment(args);
                }
            }

            // CONTINUE resumes from preferences. A negative stored course id means there is no
            // previous course: a message is shown and its button finishes the activity. Example:
            // last course 12 and last objective -1 opens only the course fragment.
            if (args.getBoolean("CONTINUE")) {
                int courseId = AppPreferences.getInstance(this).getLastCourse();
                int learningObjectiveId = AppPreferences.getInstance(this)
                        .getLastLearningObjective();
                if (courseId >= 0) {
                    course = new Course(courseId);
                    // Skipped on recreation, as above.
                    if (null == savedInstanceState) {
                        showCourseFragment(course);

                        if (learningObjectiveId >= 0) {
                            // The objective is built from its id alone and opened without auto
                            // mode; openObjective branches on its type id.
                            openObjective(
                                    new LearningObject(learningObjectiveId),
                                    false);
                        }
                    }
                } else {
                    DialogUtils.showMessage(CourseActivity.this,
                            R.string.message_no_previous_course,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CourseActivity.this.finish();
                                }
                            });
                }
            }
            if (course != null) {
                Crashlytics.setInt("course_id", course.getCourseId());
            }
        }

        // Restored values override what was read from the extras. The title is restored here
        // because the fragment transactions that set it are skipped on recreation.
        if (null != savedInstanceState) {
            learningObjectives = savedInstanceState
                    .getParcelableArrayList("LEARNING_OBJECTIVE_LIST");
            currentObjectiveIndex = savedInstanceState
                    .getInt("CURRENT_LEARNING_OBJECTIVE");
            if (savedInstanceState.containsKey("CURRENT_TITLE")
                    && null != getSupportActionBar()) {
                getSupportActionBar().setTitle(savedInstanceState.getCharSequence(
                        "CURRENT_TITLE"));
            }
        }
        acquireWakeLock();
    }

    /**
     * Reads the target fragment name and the course from args. A missing name defaults to empty
     * and, like any unknown name, falls through the switch without adding a fragment.
     */
    private void loadFragment(Bundle args) {
        Course course = args.getParcelable("COURSE");
        String fragmentName = args.getString("CourseActivity#LOAD_FRAGMENT", "");

        switch (fragmentName) {
            case "SYLLABUS_FRAGMENT":
                showSyllabusFragment(course);
                break;
            case "COURSE_FRAGMENT":
                showCourseFragment(course);
                break;
            default:
                break;
        }
    }

    /**
     * Each show method replaces the container and pushes a back-stack entry named after its
     * fragment; onBackPressed and returnToCourseFragment pop back to those names.
     */
    private void showSyllabusFragment(final Course course) {
        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle(R.string.syllabus);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        SyllabusFragment.newInstance(course))
                .addToBackStack("SYLLABUS_FRAGMENT")
                .commit();
        // Removes the action bar shadow while the syllabus is shown.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setElevation(0.0f);
        }
    }

    private void showCourseFragment(Course course) {
        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle(R.string.title_launch_course);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        CourseFragment.newInstance(course, isDemo))
                .addToBackStack("COURSE_FRAGMENT")
                .commit();
    }

    /**
     * Saves the objective list, index and action bar title under the keys onCreate reads back. The
     * list may still be null here if no fragment has sent it yet.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelableArrayList("LEARNING_OBJECTIVE_LIST",
                learningObjectives);
        savedInstanceState.putInt("CURRENT_LEARNING_OBJECTIVE",
                currentObjectiveIndex);
        if (null != getSupportActionBar()) {
            savedInstanceState.putCharSequence("CURRENT_TITLE", getSupportActionBar().getTitle());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Single entry point for fragment events. Each recognised key triggers its own step, and the
     * checks are independent, so one bundle can both update state and act. COURSE and
     * LEARNING_OBJECTIVES are applied first so the later steps already see them.
     */
    @Override
    public void onFragmentInteraction(Bundle args) {
        if (args.containsKey("COURSE")) {
            course = args.getParcelable("COURSE");
        }
        if (args.containsKey("LEARNING_OBJECTIVES")) {
            learningObjectives = args
                    .getParcelableArrayList("LEARNING_OBJECTIVES");
        }

        if (args.containsKey("CourseFragment#LEARNING_OBJECTIVE_CLICKED")) {
            LearningObject objective = args
                    .getParcelable("CourseFragment#LEARNING_OBJECTIVE_CLICKED");
            // Matches by id rather than identity, so a separate instance of the same objective is
            // found. If nothing matches, currentObjectiveIndex keeps its previous value.
            for (int i = 0; i < learningObjectives.size(); i++) {
                LearningObject item = learningObjectives.get(i);
                if (objective != null && item.getLearningObjectId() == objective.getLearningObjectId()) {
                    currentObjectiveIndex = i;
                    break;
                }
            }

            openObjective(objective, args.getBoolean("AUTO", false));
        }

        if (args.containsKey("LearningObjectiveFragment#NEXT_BUTTON_PRESSED")) {
            if (null != learningObjectives) {
                // The finished objective returned by the fragment replaces the list entry. This
                // keeps its required-time state current for allRequiredObjectivesCompleted and
                // previousObjectivesCompleted.
                learningObjectives.set(currentObjectiveIndex,
                        args
                                .getParcelable("LearningObjectiveFragment#NEXT_BUTTON_PRESSED"));
            }

            loadNextObjective(args.getBoolean("AUTO", false));
        }

        if (args.containsKey("LearningObjectiveFragment#START_FLASH_CARD_PRESSED")) {
            showFlashCardFragment(learningObjectives.get(currentObjectiveIndex),
                    args.getBoolean("AUTO", false));
        }

        if (args.containsKey("CourseActivity#LOAD_FRAGMENT")
                && args.containsKey("COURSE")) {
            loadFragment(args);
        }

        if (args.containsKey("GET_COURSE_CLICKED")) {
            final Course course = args.getParcelable("GET_COURSE_CLICKED");

            // warn when the course expires within five days
            if (course != null && course.getValidityEndDate().getTime() < (new Date().getTime()
                    + 432000000L)) {
                // 432000000 ms is 5 × 24 × 3600 × 1000. A course ending in three days gets this
                // dialog; one ending in ten days goes straight to purchaseCourse. Cancel posts a
                // DefaultErrorResponse on the event bus, and Yes buys the course as the direct
                // branch does.
                new AlertDialog.Builder(this, R.style.AlertDialog).setMessage(R.string.warning_course_expire)
                        .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getEventBus().post(new DefaultErrorResponse());
                            }
                        }).setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaseCourse(course);
                    }
                }).show();
            } else {
                purchaseCourse(course);
            }

        }
    }

    /**
     * Example with 4 objectives: at index 2 the index becomes 3 and that objective opens. At index
     * 3, 3 + 1 >= 4, so the course fragment is shown and the index stays 3.
     */
    private void loadNextObjective(boolean auto) {
        if (null == learningObjectives || learningObjectives.isEmpty()
                || currentObjectiveIndex + 1 >= learningObjectives.size()) {
            returnToCourseFragment();
        } else {
            LearningObject nextObjective = learningObjectives.get(++currentObjectiveIndex);
            openObjective(nextObjective, auto);
        }
    }

    private void openObjective(final LearningObject learningObjective, boolean auto) {
        // type 3 is a test objective
        if (learningObjective.getTypeId() == LearningObject.TYPE_TEST) {
            // Pops back to the course fragment before the test check, so the course list is what
            // remains under a started test or the message.
            returnToCourseFragment();

            // The test is blocked only when it is the last list entry and some required non-test
            // objective lacks its required time. Example with 5 objectives: a test at index 4 is
            // blocked in that case, while a test at index 2 always starts.
            if (!allRequiredObjectivesCompleted() && learningObjectives.indexOf(learningObjective) >= learningObjectives.size() - 1) {
                DialogUtils.showMessage(CourseActivity.this,
                        R.string.spend_required_time_on_all_learning_objectives);
            } else {
                startTest(learningObjective, auto);
            }
        } else {
            showLearningObjectiveFragment(learningObjective, auto);
        }
    }

    /**
     * Passes the objective, demo flag, course and auto mode to TestActivity. IS_EXAM is true when
     * the objective's id equals the id of the last list entry.
     */
    private void startTest(final LearningObject learningObjective, boolean auto) {
        Intent intent = new Intent(this, TestActivity.class);
        final Bundle args = new Bundle();
        args.putParcelable("LEARNING_OBJECTIVE", learningObjective);
        args.putBoolean("IS_DEMO", isDemo);
        args.putBoolean("IS_EXAM",
                learningObjective.getLearningObjectId() == learningObjectives.get(learningObjectives.size() - 1).getLearningObjectId());
        args.putParcelable("COURSE", course);
        args.putBoolean("IS_AUTO", auto);
        intent.putExtras(args);

        // This request code must match the one checked in onActivityResult, or the test result is
        // ignored.
        startActivityForResult(intent, 971);
    }

    /**
     * Regular objectives use ContentLearningObjectiveFragment; flash cards below use
     * FlashCardLearningObjectiveFragment. Both are added with a null name.
     */
    private void showLearningObjectiveFragment(final LearningObject learningObjective, boolean auto) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        ContentLearningObjectiveFragment.newInstance(course, learningObjective, isDemo, auto))
                .addToBackStack(null)
                .commit();
    }

    private void showFlashCardFragment(final LearningObject learningObjective, boolean auto) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        FlashCardLearningObjectiveFragment.newInstance(course, learningObjective, isDemo, auto))
                .addToBackStack(null)
                .commit();
    }

    /**
     * In landscape, back only requests portrait and does not navigate. Otherwise it pops to the
     * course entry, else to the syllabus entry, keeping the named entry. popBackStackImmediate
     * returns true only when something was popped, so on the course or syllabus screen itself both
     * calls return false and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (!getSupportFragmentManager().popBackStackImmediate("COURSE_FRAGMENT", 0)
                && !getSupportFragmentManager().popBackStackImmediate("SYLLABUS_FRAGMENT", 0)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the test activity with RESULT_OK are handled; any other result leaves
        // the current screen as it is.
        if (requestCode == 971
                && resultCode == Activity.RESULT_OK) {
            CourseResult testResult = data
                    .getParcelableExtra("TEST_RESULT");
            // In demo mode, any result other than failed records the current objective as passed
            // in preferences.
            if (null != testResult && isDemo
                    && !"failed"
                    .equals(testResult.getResult())) {
                AppPreferences.getInstance(this).setDemoPassed(
                        learningObjectives.get(currentObjectiveIndex).getLearningObjectId());
            }

            // && binds tighter than ||, so this goes back when SKIP is false and either no result
            // came back or a must-pass objective failed. A pass, a failed optional test, or SKIP
            // all advance. Example: a failed must-pass test returns to the course; the same result
            // with SKIP true moves on.
            if (!data.getBooleanExtra("SKIP", false)
                    && (null == testResult
                    || "failed".equals(testResult
                    .getResult()) && learningObjectives
                    .get(currentObjectiveIndex).isMustPass())) {
                returnToCourseFragment();
            } else {
                loadNextObjective(data.getBooleanExtra("IS_AUTO", false));
            }
        }
    }

    /**
     * Pops to the course fragment entry, then refreshes its syllabus if that fragment is now in
     * the container, so progress from the objective or test just left is shown.
     */
    private void returnToCourseFragment() {
        getSupportFragmentManager().popBackStackImmediate("COURSE_FRAGMENT", 0);

        final Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (currentFragment instanceof CourseFragment) {
            ((CourseFragment) currentFragment).refreshSyllabus();
        }
    }

    @Override
    protected String getBillingKey() {
        return ((MediCreditsApplication) getApplication()).decodeEmbeddedText();
    }

    /**
     * Immersive flags can be cleared while the window lacks focus, for example behind a dialog, so
     * they are reapplied whenever focus returns in landscape.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isLandscape()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                enterFullscreen();
            }
        }
    }

    /**
     * KitKat and later use sticky immersive system UI flags. Earlier versions fall back to a
     * no-title window with the fullscreen flag. The action bar is hidden in both cases.
     */
    @SuppressWarnings("deprecation")
    private void enterFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // A window feature can only be requested before content is set, so this branch runs
            // only from onCreate; onWindowFocusChanged calls enterFullscreen only on KitKat and
            // later.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }

    }

    @SuppressWarnings("deprecation")
    private void exitFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        if (null != getSupportActionBar()) {
            getSupportActionBar().show();
        }

    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // delete stored results when a demo course's activity is finishing
        if (isFinishing() && isDemo) {
            // isFinishing is false when the activity is only being recreated, so demo results
            // survive that. The stored ids are read from preferences before clearAll runs.
            LearningObjectiveResultStore learningObjectiveResultManager = LearningObjectiveResultStore
                    .getInstance();
            for (int id : AppPreferences.getInstance(this).getStoredLearningObjectiveIds()) {
                learningObjectiveResultManager.deleteResult(
                        "demo", id);
            }

            AppPreferences.getInstance(this).clearAll();
        }

        // Runs on every destroy, including recreation, not only when finishing.
        TextToSpeechManager.getInstance().shutdown();
    }
    
    /* Package private */
    boolean previousObjectivesCompleted() {
        // True when every required objective before the current index has met its required time.
        // Test objectives are not excluded here, unlike in allRequiredObjectivesCompleted. At
        // index 0 the loop does not run and the result is true.
        boolean passed = true;
        for (int i = 0; i < currentObjectiveIndex; i++) {
            LearningObject learningObjective = learningObjectives.get(i);
            if (learningObjective.isRequired() && !learningObjective.hasMetRequiredTime()) {
                passed = false;
                break;
            }
        }
        
        return passed;
    }
    
    /* Package private */
    boolean isPenultimateObjective() {
        // True only when the current objective is second to last. Example: with 5 objectives, only
        // index 3 gives true; with one objective or none it is always false.
        boolean isPenultimate = false;
        int objectsCount = learningObjectives.size();
        if (objectsCount > 1) {
            isPenultimate = objectsCount - 2 == currentObjectiveIndex;
        }
        
        return isPenultimate;
    }
    
    private boolean allRequiredObjectivesCompleted() {
        // Only non-test objectives that are required count. An empty list gives true.
        boolean allCompleted = true;
        for (LearningObject item : learningObjectives) {
            if (item.getTypeId() != LearningObject.TYPE_TEST && item.isRequired() && !item.hasMetRequiredTime()) {
                allCompleted = false;
                break;
            }
        }
        return allCompleted;
    }
}
