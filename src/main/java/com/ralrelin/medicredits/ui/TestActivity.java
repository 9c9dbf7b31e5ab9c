/*
 * Runs one test or exam for a learning objective on a ViewPager: page 0 shows the description, and
 * each later page shows one task. Pressing Next on page 0 starts loading. A demo or ordinary test
 * goes straight to a chance-0 load from the valid cache, the server or offline storage. An exam
 * first checks the profile, then asks for licences and a chance. REST replies arrive as event-bus
 * events in the @Subscribe methods, which carry the chain on to startTest. submitTest sends the
 * answers collected page by page, and the send reply leads to the result dialog, an optional
 * answer review and the activity result; text to speech can read pages aloud in auto mode.
 */
package com.ralrelin.medicredits.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.logic.TextToSpeechManager;
import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveResultStore;
import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveStore;
import com.zalvivan.nmlearningcore.bl.manager.TestAnswerManager;
import com.zalvivan.nmlearningcore.bl.manager.TestManager;
import com.zalvivan.nmlearningcore.bl.manager.TestResultManager;
import com.zalvivan.nmlearningcore.bo.Answer;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.ErrorHolder;
import com.zalvivan.nmlearningcore.bo.LearningMap;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.LearningObjectResult;
import com.zalvivan.nmlearningcore.bo.LearningObjectiveResult;
import com.zalvivan.nmlearningcore.bo.Licence;
import com.zalvivan.nmlearningcore.bo.Question;
import com.zalvivan.nmlearningcore.bo.StudentCourse;
import com.zalvivan.nmlearningcore.bo.Task;
import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.zalvivan.nmlearningcore.bo.User;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.zalvivan.nmlearningcore.ui.WakeLockActivity;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.zalvivan.nmlearningcore.utils.RestErrorHelper;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.Countdown;
import com.ralrelin.medicredits.callbacks.GetChancesFailedEvent;
import com.ralrelin.medicredits.callbacks.GetChancesSuccessEvent;
import com.ralrelin.medicredits.callbacks.LicencesFailedEvent;
import com.ralrelin.medicredits.callbacks.LicencesSuccessEvent;
import com.ralrelin.medicredits.callbacks.ProfileFailedEvent;
import com.ralrelin.medicredits.callbacks.ProfileSuccessEvent;
import com.ralrelin.medicredits.callbacks.SendAnswersFailedEvent;
import com.ralrelin.medicredits.callbacks.SendAnswersSuccessEvent;
import com.ralrelin.medicredits.callbacks.TestDataFailedEvent;
import com.ralrelin.medicredits.callbacks.TestDataSuccessEvent;
import com.ralrelin.medicredits.ui.widget.BaseDialogFragment;
import com.ralrelin.medicredits.ui.widget.FragmentPageAdapter;
import com.ralrelin.medicredits.ui.widget.ResultDialogFragment;

import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

public class TestActivity extends WakeLockActivity implements OnFragmentInteractionListener {
    /**
     * Set when answers are sent and cleared again by onSendAnswersFailed. While it is set, exit
     * requests only finish once testFinished is true, and onUserLeaveHint does not submit again.
     */
    private boolean answersSubmitted = false;
    /**
     * Licence ids picked in the exam licence dialog. -1 means nothing was picked, and the value
     * goes into the result as it stands.
     */
    private int nationalLicenceId = -1;
    private int stateLicenceId = -1;
    /**
     * Auto mode. When true, every page change reads the new page aloud. It is toggled from the
     * menu and returned to the caller in the result intent.
     */
    private boolean isAuto;
    /**
     * Null until startTest runs. Its tasks are read only on task pages, which are added by
     * startTest.
     */
    private LearningMap test;
    private boolean isDemo;
    private LearningObject learningObjective;
    private View loadingView;
    private ViewPager pager;
    private TextView clockView;
    private FragmentPageAdapter pagerAdapter;
    /**
     * Elapsed-realtime base in milliseconds, set when the clock starts; spent time in seconds is
     * measured from it.
     */
    private long startTime;
    private Timer timer;
    /**
     * Only one of the two clocks is created: this countdown when the test has a completion time,
     * the Timer above otherwise.
     */
    private CountDownTimer countDownTimer;
    /**
     * Answers kept by page, where index i belongs to page i + 1. startTest replaces the list with
     * an empty one.
     */
    private List<TaskAnswer> taskAnswers;
    private final LearningManager learningService = LearningManager.getInstance();
    private TestManager testCache = TestManager.getInstance();
    private TestAnswerManager testAnswerCache = TestAnswerManager.getInstance();
    private final TextToSpeechManager speechHelper = TextToSpeechManager.getInstance();
    private Course course;
    /**
     * Result from a successful send, returned in the result intent. Exits by back or home set it
     * to null first.
     */
    private CourseResult testResult;
    private boolean isExam;
    /**
     * Set when the answer review is offered. From then on, Next on the last page and exit requests
     * end the activity.
     */
    private boolean testFinished;

    /**
     * Shows the message saved by onUserLeaveHint, naming the objective the user left, at most
     * once: the saved name is removed right after the dialog is shown. With nothing saved, nothing
     * happens. Its button finishes the activity only when the caller is a TestActivity; in other
     * activities it just closes the dialog.
     */
    public static void promptLeftTest(final Activity activity) {
        String learningObjectName = AppPreferences.getInstance(activity).getUserLeft();
        if (learningObjectName != null) {
            new AlertDialog.Builder(activity, R.style.AlertDialog)
                    .setMessage(activity.getString(R.string.message_test_left, learningObjectName))
                    .setCancelable(true)
                    .setPositiveButton(R.string.label_dialog_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (activity instanceof TestActivity) {
                                activity.finish();
                            }
                        }
                    })
                    .show();
            AppPreferences.getInstance(activity).removeUserLeft();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font style is applied before setContentView so that the inflated layout uses it.
        getTheme().applyStyle(FontStyleHelper.getFontStyle(AppPreferences.getInstance(this).getFontSize()), true);
        setContentView(R.layout.activity_test);

        Bundle extras = getIntent().getExtras();
        // Missing extras leave every flag false. The objective is read without a null check below,
        // so the LEARNING_OBJECTIVE extra must be present.
        if (extras != null) {
            learningObjective = extras.getParcelable("LEARNING_OBJECTIVE");
            isDemo = extras.getBoolean("IS_DEMO", false);
            isAuto = extras.getBoolean("IS_AUTO", false);
            course = extras.getParcelable("COURSE");
            isExam = extras.getBoolean("IS_EXAM", false);
        }

        loadingView = findViewById(R.id.loadingView);
        // Hidden at start. It is shown while a load or send runs and hidden by the handler that
        // ends that step.
        loadingView.setVisibility(View.GONE);

        // The adapter starts with only the description page, and startTest appends one page per
        // task. The flag passed is true for required objectives and for every exam.
        pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), new ArrayList<>(Collections.singletonList(
                TestTaskFragment.newDescriptionInstance(learningObjective.getDescription(), learningObjective.isRequired() || isExam)))) {

            @Override
            public int getItemPosition(final Object object) {
                // Reporting every page as gone makes notifyDataSetChanged rebuild all pages.
                // showAnswersReview depends on this so that the results it sets on the task
                // fragments are shown.
                return POSITION_NONE;
            }
        };

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("");
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The up button carries an exit icon and is handled as an exit request in
            // onOptionsItemSelected.
            supportActionBar.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_exit_test, getTheme()));
        }

        // A result already held for this objective is offered only when the objective allows
        // showing results. This local variable hides the field, so the field stays null here.
        final CourseResult testResult = TestResultManager.getInstance().getTestResult(learningObjective.getLearningObjectId());
        if (testResult != null && learningObjective.isShowResult()) {
            new AlertDialog.Builder(this, R.style.AlertDialog).setMessage(R.string.message_test_results_arrived)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            showTestResultDialog(testResult, null);
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }

        // If the speech engine is not ready, its check is started under request code 2377, and
        // reading starts from onActivityResult once the engine is up.
        if (isAuto) {
            if (speechHelper.getTextToSpeech() != null) {
                speakCurrentPage();
            } else {
                startActivityForResult(speechHelper.createCheckIntent(), 2377);
            }
        }
        acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        // Speech is shut down and both clocks are cancelled, so no later tick writes to views of
        // the destroyed activity.
        speechHelper.shutdown();
        cancelTimers();
        super.onDestroy();
    }

    /**
     * Page 0 reads the description and clears anything still queued; any other page reads its
     * task.
     */
    private void speakCurrentPage() {
        if (pager.getCurrentItem() == 0) {
            speechHelper.speakText(learningObjective.getDescription(), TextToSpeech.QUEUE_FLUSH, null);
        } else {
            speakCurrentQuestion();
        }
    }

    @Override
    public void onFragmentInteraction(final Bundle data) {
        // Fragments report button presses by one of three keys in the bundle. A bundle with none
        // of them, or a null one, is ignored.
        if (data != null) {
            if (data.containsKey("TestTaskFragment#NEXT_PRESSED_INTERACTION")) {
                // Next on the description page shows loading. Demo and ordinary tests start with
                // chance 0; exams go through requestProfile, which leads on to the licence and
                // chance dialogs.
                if (pager.getCurrentItem() == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    if (isDemo) {
                        startTestForChance(0);
                    } else if (isExam) {
                        requestProfile();

                    } else {
                        startTestForChance(0);
                    }
                } else {
                    // The answer is appended in the order Next is pressed; a page answered again
                    // replaces its answer. Tasks left unanswered are filled in by submitTest.
                    TaskAnswer taskAnswer = data.getParcelable("TASK_ANSWER");
                    if (taskAnswer != null) {
                        // Example: Next on page 1 with an empty list gives 1 <= 0 false, so the
                        // answer is added at index 0. Going back and pressing Next on page 1 again
                        // gives 1 <= 1 true, so index 0 is replaced.
                        if (pager.getCurrentItem() <= taskAnswers.size()) {
                            taskAnswers.set(pager.getCurrentItem() - 1, taskAnswer);
                        } else {
                            taskAnswers.add(taskAnswer);
                        }
                    }

                    // On the last page, Next closes the activity once the review has been offered;
                    // before that, it submits the answers with the time measured so far.
                    if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                        // last pressed
                        if (testFinished) {
                            finish();
                        } else {
                            submitTimedTest();
                        }
                    } else {
                        goToNextPage();
                    }
                }
            } else if (data.containsKey("TestTaskFragment#BACK_PRESSED_INTERACTION")) {
                goToPreviousPage();

            } else if (data.containsKey("TestTaskFragment#SKIP_PRESSED_INTERACTION")) {

                // Online, the objective is reported as submitted to the server. Offline, it is
                // only marked viewed in the local store under an id built from the stored user id.
                // Either way the activity ends with SKIP set to true.
                if (NetworkUtils.isOnline(this)) {
                    learningService.submitLearningObject(learningObjective.getLearningObjectId(), new ResponseCallback());
                } else {
                    LearningObjectiveStore.getInstance().markViewed(
                            LearningObjectiveDO.buildId(ServerGateway.getInstance().getStoredUserId(this), learningObjective));
                }
                finishWithResult(true);
            }
        }
    }

    private void submitTimedTest() {
        // Elapsed time is counted in whole seconds, with the rest cut off; for example, 125 400 ms
        // gives 125.
        int spentTime = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        submitTest(spentTime);
    }

    private void submitTest(int spentTime) {
        // Reading is stopped first so that speech does not run on over the dialogs that follow.
        if (speechHelper.getTextToSpeech() != null) {
            speechHelper.getTextToSpeech().stop();
        }
        // Every task without an answer gets one with an empty choice list, so the result covers
        // each task of the test. The check compares every task with every answer, and answers that
        // do not match any task stay in the list.
        for (Task task : test.getTasks()) {
            boolean found = false;
            for (TaskAnswer taskAnswer : taskAnswers) {
                if (task.getTaskId() == taskAnswer.getTaskId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                taskAnswers.add(new TaskAnswer(task.getTaskId(), Collections.emptyList()));
            }
        }

        LearningObjectiveResult result = new LearningObjectiveResult(learningObjective.getLearningObjectId(),
                test.getMapId(), spentTime, taskAnswers, nationalLicenceId, stateLicenceId);

        String userId = ServerGateway.getInstance().getStoredUserId(this);
        // The objective is marked viewed and the result saved locally before any network step, so
        // the answers are stored even when sending fails or is skipped.
        LearningObjectiveStore.getInstance().markViewed(LearningObjectiveDO.buildId(userId, learningObjective));
        testAnswerCache.saveTestAnswer(userId, result);

        // Offline, a test that is not an exam stops its clock and ends after telling the user the
        // answers were saved. An exam takes the sending branch whether or not the device is
        // online.
        if (!NetworkUtils.isOnline(this) && !isExam) {
            cancelTimers();
            new AlertDialog.Builder(this, R.style.AlertDialog).setMessage(R.string.message_answers_saved)
                    .setPositiveButton(R.string.label_dialog_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            finish();
                        }
                    })
                    .show();

        } else {
            // The flag is set before the requests, so exit requests wait and onUserLeaveHint does
            // not submit twice. The reply to the answer request comes back as SendAnswers events;
            // the reply to the objective request is not handled here.
            answersSubmitted = true;
            loadingView.setVisibility(View.VISIBLE);
            learningService.submitLearningObject(learningObjective.getLearningObjectId(), new ResponseCallback());
            learningService.submitAnswer(learningObjective.getLearningObjectId(), result,
                    new ResponseCallback<>(getEventBus(), SendAnswersSuccessEvent.class, SendAnswersFailedEvent.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is where the message saved by onUserLeaveHint appears when the user comes back to
        // this screen.
        promptLeftTest(this);
    }

    @Override
    public void onBackPressed() {
        // Back drops any held result before the exit request, so an activity ended this way
        // returns a null TEST_RESULT.
        testResult = null;
        handleExitRequest();
    }

    private void handleExitRequest() {
        // Before sending: on a task page, the user is asked to confirm and the answers are then
        // submitted with the time so far; on the description page, the activity ends. After
        // sending, the request is ignored until testFinished is set.
        if (!answersSubmitted) {
            if (pager.getCurrentItem() > 0) {
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setMessage(R.string.label_exit_test_confirm)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                submitTimedTest();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            } else {
                finish();
            }
        } else {
            if (testFinished) {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Every finish call in this class goes through finishWithResult, so the caller gets
        // RESULT_OK with the extras. Only the skip path passes true.
        finishWithResult(false);
    }

    private void finishWithResult(final boolean skipped) {
        Intent intent = new Intent();
        intent.putExtra("IS_AUTO", isAuto);
        intent.putExtra("TEST_RESULT", testResult);
        intent.putExtra("SKIP", skipped);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item, known or not, is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                testResult = null;
                handleExitRequest();
                break;
            case R.id.action_auto:
                // When auto mode is turned on before the engine is ready, loading stays visible
                // until onActivityResult reports the engine started.
                isAuto = !isAuto;
                item.setIcon(isAuto ? R.drawable.ic_auto_play_stop: R.drawable.ic_auto_play);
                if (isAuto) {
                    if (speechHelper.getTextToSpeech() != null) {
                        speakCurrentPage();
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        startActivityForResult(speechHelper.createCheckIntent(), 2377);
                    }
                } else {
                    stopSpeech();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void stopSpeech() {
        if (speechHelper.getTextToSpeech() != null) {
            speechHelper.getTextToSpeech().stop();
        }
    }

    /**
     * Chance 0 is used by demos, ordinary tests and users with role value 2; other exam users pass
     * the chance they picked. Online, a test that is not an exam first uses a still-valid cached
     * test, while an exam is always fetched. Offline, a stored answer for the objective blocks a
     * new attempt; otherwise the stored test is loaded.
     */
    private void startTestForChance(final int chanceId) {
        if (NetworkUtils.isOnline(this)) {
            if (!isExam) {
                LearningMap cachedTest = testCache.getValidTest(learningObjective.getLearningObjectId());
                if (cachedTest != null) {
                    startTest(cachedTest);
                    return;
                }
            }
            learningService.fetchTasks(learningObjective.getLearningObjectId(), chanceId,
                    new ResponseCallback<>(getEventBus(), TestDataSuccessEvent.class, TestDataFailedEvent.class));
        } else {
            if (testAnswerCache.getTestAnswer(learningObjective.getLearningObjectId()) != null) {
                DialogUtils.showMessage(this, R.string.error_solve_test_again);
                loadingView.setVisibility(View.GONE);

            } else {
                // The stored test is read on a background thread. The next step runs on the UI
                // thread, because startTest and the message touch views.
                bolts.Task.callInBackground(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return testCache.getTest(learningObjective.getLearningObjectId());
                    }
                }).continueWith(new bolts.Continuation<Object, Void>() {
                    @Override
                    public Void then(final bolts.Task<Object> task) throws Exception {
                        LearningMap test = (LearningMap) task.getResult();
                        if (test != null) {
                            startTest(test);
                        } else {
                            DialogUtils.showMessage(TestActivity.this, R.string.message_test_no_offline);
                        }
                        return null;
                    }
                }, bolts.Task.UI_THREAD_EXECUTOR).continueWith(new bolts.Continuation<Void, Void>() {
                    @Override
                    public Void then(final bolts.Task<Void> task) throws Exception {
                        // A fault thrown by the step before, for example inside startTest, is
                        // logged here and goes no further.
                        if (task.isFaulted()) {
                            Log.e(TestActivity.class.getSimpleName(), "Failed to load data", task.getError());
                        }
                        return null;
                    }
                });
            }
        }
    }

    @Subscribe
    public void onGetLicencesSuccess(final LicencesSuccessEvent event) {
        // Licences marked national fill the first spinner; every other licence fills the state
        // spinner.
        List<Licence> licences = event.getResponse().body();
        final List<Licence> nationalLicencesFiltered = new ArrayList<>();
        final List<Licence> stateLicencesFiltered = new ArrayList<>();
        for (Licence licence : licences) {
            if (licence.isNational()) {
                nationalLicencesFiltered.add(licence);
            } else {
                stateLicencesFiltered.add(licence);
            }
        }

        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_choose_licence, null);

        Spinner nationalLicenceSpinner = (Spinner) dialogContent.findViewById(R.id.nationalLicence);
        nationalLicenceSpinner.setAdapter(new LicenceAdapter(nationalLicencesFiltered));
        nationalLicenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position is checked against the adapter count before the filtered list is
                // indexed with it.
                if (position >= 0 && position < parent.getAdapter().getCount()) {
                    nationalLicenceId = nationalLicencesFiltered.get(position).getLicenceId();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                nationalLicenceId = -1;
            }
        });

        Spinner stateLicenceSpinner = (Spinner) dialogContent.findViewById(R.id.stateLicence);
        stateLicenceSpinner.setAdapter(new LicenceAdapter(stateLicencesFiltered));
        stateLicenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (position >= 0 && position < parent.getAdapter().getCount()) {
                    stateLicenceId = stateLicencesFiltered.get(position).getLicenceId();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                stateLicenceId = -1;
            }
        });

        // OK goes on to requestChances, while cancel stops the exam flow. The dismiss listener
        // hides loading whichever button closed the dialog.
        new AlertDialog.Builder(this, R.style.AlertDialog).setTitle(R.string.message_choose_licence)
                .setView(dialogContent)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        requestChances();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        loadingView.setVisibility(View.GONE);
                    }
                })
                .show();
    }

    @Subscribe
    public void onGetLicencesFailed(final LicencesFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        DialogUtils.showErrorMessage(this, event, R.string.error_get_licence);
    }

    private void requestChances() {
        // The course extra is needed here; the chances come back as GetChances events.
        learningService.fetchChances(course.getCourseId(),
                new ResponseCallback<>(getEventBus(), GetChancesSuccessEvent.class, GetChancesFailedEvent.class));
    }

    @Subscribe
    public void onGetChancesSuccess(final GetChancesSuccessEvent event) {
        final List<StudentCourse> chances = event.getResponse().body();
        // With more than one chance, a list offers each one by its group name, or the own-chance
        // label when the name is empty, plus its retries left; a tap starts with that chance's id.
        // A single chance starts only with retries left. For example, one chance with 0 retries,
        // or an empty list, gives the no-chances message.
        if (chances.size() > 1) {
            new AlertDialog.Builder(this, R.style.AlertDialog).setTitle(R.string.message_choose_chance)
                    .setAdapter(
                            new ArrayAdapter<StudentCourse>(this, android.R.layout.simple_list_item_1, android.R.id.text1, chances) {

                                @Override
                                public View getView(final int position, final View convertView, final ViewGroup parent) {
                                    TextView view = (TextView) super.getView(position, convertView, parent);
                                    StudentCourse chance = getItem(position);
                                    if (chance != null) {
                                        String groupName = chance.getStudentGroupName();
                                        if (TextUtils.isEmpty(groupName)) {
                                            groupName = getString(R.string.label_own_chance);
                                        }
                                        view.setText(getString(R.string.label_chance_list, groupName, chance.getRetriesLeft()));
                                    }
                                    return view;
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    TestActivity.this.startTestForChance(chances.get(i).getStudentCourseChanceId());
                                }
                            })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialogInterface) {
                            loadingView.setVisibility(View.GONE);
                        }
                    })
                    .show();
        } else if (!chances.isEmpty() && chances.get(0).getRetriesLeft() > 0) {
            startTestForChance(chances.get(0).getStudentCourseChanceId());
        } else {
            DialogUtils.showMessage(this, R.string.error_no_chances);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onGetChancesFailed(final GetChancesFailedEvent event) {
        DialogUtils.showErrorMessage(this, event, R.string.error_cannot_get_chances);
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onGetTestDataSuccess(final TestDataSuccessEvent event) {

        final LearningMap test = event.getResponse().body();
        // The test is cached on a background thread while startTest runs at once; nothing waits
        // for the save to finish.
        bolts.Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                testCache.saveTest(learningObjective.getLearningObjectId(), test);
                return null;
            }
        });
        startTest(test);
    }

    @Subscribe
    public void onGetTestDataFailed(final TestDataFailedEvent event) {
        // A failure that has a response has its error body parsed. The two listed error codes give
        // the no-chances message, and any other error shows its resolved text. With no response,
        // no message is shown. Loading is hidden in every case, including when reading the body
        // throws an IOException.
        try {
            if (event.getResponse() != null) {
                ErrorHolder error = RestErrorHelper.parseRestError(event.getResponse().errorBody().string());
                if (error != null && ("EmailCannotEmpty".equals(error.getError()) || "NoMoreChance".equals(error.getError()))) {
                    DialogUtils.showMessage(this, R.string.error_no_chances);
                } else {
                    DialogUtils.showErrorMessage(this, event, R.string.error_get_test_data, RestErrorHelper.resolveErrorString(this, error));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadingView.setVisibility(View.GONE);
    }

    private void startTest(final LearningMap test) {
        // Each task becomes a page numbered from 1 with the total; for example, 3 tasks give pages
        // 1 to 3 labelled 1 of 3, 2 of 3 and 3 of 3. The clock is set up only when an action bar
        // exists.
        taskAnswers = new ArrayList<>();

        this.test = test;
        List<Task> tasks = this.test.getTasks();
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            TestTaskFragment fragment = TestTaskFragment.newTaskInstance(task, i + 1, tasks.size());
            pagerAdapter.addFragment(fragment);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            clockView = (TextView) getLayoutInflater().inflate(R.layout.widget_test_clock, null);
            startTime = SystemClock.elapsedRealtime();
            supportActionBar.setCustomView(clockView);
            // The completion time is in seconds; for example, 600 gives a countdown of 600 000 ms
            // ticking every 1 000 ms. Zero or less gives a clock that counts up instead.
            if (this.test.getSettings().getCompletionTime() > 0) {
                countDownTimer = new CountDownTimer(this.test.getSettings().getCompletionTime() * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        clockView.setText(formatClock(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // Spent time is taken when the countdown ends, so time spent on the
                        // message is not counted. The answers are sent only after the user
                        // confirms, and no message is shown while the activity is finishing.
                        final int spentTime = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                        if (!isFinishing()) {
                            DialogUtils.showMessage(TestActivity.this, R.string.run_out_of_time, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    submitTest(spentTime);
                                }
                            });
                        }
                    }
                }.start();
            } else {
                timer = new Timer();
                // The TimerTask runs on the timer's own thread, so each update is posted to the
                // main looper before the view is touched. The first update comes after 1 s, then
                // one every second.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                clockView.setText(formatClock(SystemClock.elapsedRealtime() - startTime));
                            }
                        });
                    }
                }, 1000, 1000);
            }
            supportActionBar.setDisplayShowCustomEnabled(true);
        }

        // The pager moves from the description to the first task, which is read aloud in auto
        // mode, and loading is hidden.
        goToNextPage();
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onSendAnswersSuccess(final SendAnswersSuccessEvent event) {
        // The clock stops, the result is kept for the result intent, and the stored answer is
        // marked synced. For tests that are not exams, a fresh copy of the test is fetched with
        // chance 0 and cached when the reply succeeds.
        cancelTimers();
        testResult = event.getResponse().body();
        testAnswerCache.setSynced(learningObjective.getLearningObjectId());

        if (!isExam) {
            learningService.fetchTasks(learningObjective.getLearningObjectId(), 0, new ResponseCallback<LearningMap>() {
                @Override
                public void onResponse(final Call<LearningMap> call, final Response<LearningMap> response) {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        LearningMap test = response.body();
                        TestManager.getInstance().saveTest(learningObjective.getLearningObjectId(), test);
                    }
                }
            });
        } else {
            // Posted sticky, so an EventBus subscriber that registers later still receives it.
            getEventBus().postSticky(new Countdown(2));
        }

        if (isDemo) {
            AppPreferences.getInstance(this).setLearningObjectiveDone(learningObjective.getLearningObjectId());
        }

        List<LearningObjectResult> learningObjectResult = testResult.getLearningObjectResult();
        // A null or empty list skips storing; otherwise each object result is saved under the
        // stored user id.
        if (learningObjectResult != null && !learningObjectResult.isEmpty()) {
            LearningObjectiveResultStore learningObjectiveResultManager = LearningObjectiveResultStore.getInstance();
            for (LearningObjectResult result : learningObjectResult) {
                learningObjectiveResultManager.saveResult(ServerGateway.getInstance().getStoredUserId(TestActivity.this), result);
            }
        }

        // When results may be shown, the review or the finish waits for the result dialog's
        // callback. Otherwise the review is offered only when correct answers may be shown, and
        // the activity ends if not.
        if (learningObjective.isShowResult()) {
            showTestResultDialog(testResult, new BaseDialogFragment.ResultCallback() {
                @Override
                public void onResult() {
                    if (!learningObjective.isShowCorrectAnswer()) {
                        finish();
                    } else {
                        showAnswersReview(testResult);
                    }
                }
            });
        } else {
            if (!learningObjective.isShowCorrectAnswer()) {
                finish();
            } else {
                showAnswersReview(testResult);
            }
        }
    }

    private void showAnswersReview(final CourseResult result) {
        // testFinished is set and auto mode turned off before the prompt, so the review pages are
        // not read aloud and later exits end the activity. Skip ends it at once.
        testFinished = true;
        isAuto = false;
        new AlertDialog.Builder(this, R.style.AlertDialog).setMessage(R.string.message_view_answers)
                .setPositiveButton(R.string.label_dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Answer i belongs to page i + 1, as Next adds them page by page. A stored
                        // test comes shuffled, so each result is found by its task id.
                        for (int i = 0; i < taskAnswers.size(); i++) {
                            for (TaskAnswer taskResult : result.getTasks()) {
                                if (taskResult.getTaskId() == taskAnswers.get(i).getTaskId()) {
                                    ((TestTaskFragment) pagerAdapter.getFragment(i + 1))
                                            .setResult(taskResult, taskAnswers.get(i));
                                }
                            }
                        }
                        // Pages are rebuilt so that the results set above appear, then the review
                        // starts on the first task.
                        pagerAdapter.notifyDataSetChanged();
                        pager.setCurrentItem(1);
                        loadingView.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(R.string.label_button_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                })
                .show();
    }

    private void showTestResultDialog(final CourseResult result, final BaseDialogFragment.ResultCallback callback) {
        // Called with a null callback from onCreate, and from onSendAnswersSuccess with the step
        // that follows the dialog.
        ResultDialogFragment fragment = ResultDialogFragment.newInstance(course, result);
        fragment.setResultCallback(callback);
        fragment.show(getSupportFragmentManager(), "dialog");
    }

    /** A duration in the minute/second pattern, in UTC so that no zone offset shifts it. */
    private String formatClock(long millis) {
        // Example: 90 000 ms becomes a Date 90 s after the epoch, so the minute field is 1 and the
        // second field 30. A new formatter is built on each call.
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format_minute_second), Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private void cancelTimers() {
        // Either clock can be null, for example when the test never started, so each one is
        // checked before it is cancelled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Subscribe
    public void onSendAnswersFailed(final SendAnswersFailedEvent event) {
        // Clearing the flag lets the user send again through Next or an exit. The answers saved
        // locally in submitTest stay stored.
        answersSubmitted = false;
        loadingView.setVisibility(View.GONE);
        DialogUtils.showErrorMessage(this, event, R.string.error_send_answers);
    }

    private void goToNextPage() {
        // Moves one page forward while the current index is below the page count, and reads the
        // new page in auto mode.
        if (pager.getCurrentItem() < pager.getAdapter().getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            if (isAuto) {
                speakCurrentQuestion();
            }
        }
    }

    private void goToPreviousPage() {
        // Moves back one page unless the description page is showing.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            if (isAuto) {
                speakCurrentQuestion();
            }
        }
    }

    /**
     * The current page number equals the 1-based task number, so the task index is page − 1. This
     * must not be called on the description page. The first utterance flushes the queue and the
     * later ones are added to it.
     */
    private void speakCurrentQuestion() {
        speechHelper.speakText(getString(R.string.speech_test_task_number, pager.getCurrentItem(), test.getTasks().size()), TextToSpeech.QUEUE_FLUSH, null);
        Question question = test.getTasks().get(pager.getCurrentItem() - 1).getContent();
        speechHelper.speakText(question.getQuestion(), TextToSpeech.QUEUE_ADD, null);
        List<Answer> answers = question.getAnswers();
        // Answers are read with their 1-based number; for example, answers A and B are queued as
        // ", 1. , A" and ", 2. , B" after the question.
        for (int i = 0; i < answers.size(); i++) {
            Answer answer = answers.get(i);
            speechHelper.speakText(", " + (i + 1) + ". , " + answer.getText(), TextToSpeech.QUEUE_ADD, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The auto icon is set to match the current mode, and the font action is hidden on this
        // screen.
        getMenuInflater().inflate(R.menu.menu_course, menu);
        if (isAuto) {
            menu.findItem(R.id.action_auto).setIcon(R.drawable.ic_auto_play_stop);
        }
        menu.findItem(R.id.action_font).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving a started test, for example by Home, submits the answers with the time so far
        // and saves the objective name, which promptLeftTest shows on the next resume. On the
        // description page, or once sending has begun, nothing happens.
        if ((pager.getCurrentItem() > 0) && !answersSubmitted) {
            submitTimedTest();
            AppPreferences.getInstance(this).setUserLeft(learningObjective.getLearningObjectName());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, with its request code, is passed to the speech helper. When the engine
        // starts, loading is hidden and the current page is read.
        speechHelper.handleActivityResult(requestCode, resultCode, this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                loadingView.setVisibility(View.GONE);
                speakCurrentPage();

            }
        });
    }

    /**
     * First step of an exam. Online, the user profile is fetched and the reply comes back as
     * Profile events; offline, a message is shown and loading hidden.
     */
    public void requestProfile() {
        if (NetworkUtils.isOnline(this)) {
            ServerGateway.getInstance().fetchUser(
                    new ResponseCallback<>(getEventBus(), ProfileSuccessEvent.class, ProfileFailedEvent.class));
        } else {
            DialogUtils.showMessage(this, R.string.error_exam_offline);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onGetProfileSuccess(final ProfileSuccessEvent event) {
        User user = event.getResponse().body();
        // A role value of 2 skips the remaining checks and starts with chance 0. Every other user
        // needs a verified email, a complete profile, a course validity end plus 5 days still
        // after now, and a connection; each failed check shows its own message and hides loading.
        if (user.getRole() == 2) {
            startTestForChance(0);
        } else if (user.isEmailAuthenticated()) {
            if (user.isProfileComplete()) {
                // Example: a course whose validity ended 3 days ago passes this check, while one
                // that ended 6 days ago gets the expired message.
                if (DateUtils.addDays(course.getValidityEndDate(), 5).after(new Date())) {
                    if (NetworkUtils.isOnline(this)) {
                        learningService.fetchBookmarks(course.getCourseId(),
                                new ResponseCallback<>(getEventBus(), LicencesSuccessEvent.class,
                                        LicencesFailedEvent.class));
                    } else {
                        DialogUtils.showMessage(this, R.string.error_exam_offline);
                        loadingView.setVisibility(View.GONE);
                    }
                } else {
                    DialogUtils.showMessage(this, R.string.message_expired_exam);
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                DialogUtils.showMessage(this, R.string.message_missing_data);

                loadingView.setVisibility(View.GONE);
            }
        } else {
            // An unverified user who has an email is asked to activate the account; a user with a
            // null or empty email is told one is needed.
            if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                DialogUtils.showMessage(this, R.string.message_activate_account_exam);
            } else {
                DialogUtils.showMessage(this, R.string.message_no_email_exam);
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onGetProfileFailed(final ProfileFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        DialogUtils.showErrorMessage(this, event, R.string.error_failed_to_get_profile);
    }

    /**
     * Shows each licence by its number, both in the closed spinner and in its drop-down list.
     * Padding is removed only in the closed spinner view.
     */
    private class LicenceAdapter extends ArrayAdapter<Licence> {

        LicenceAdapter(final List<Licence> objects) {
            super(TestActivity.this, R.layout.simple_spinner_item, objects);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            Licence licence = getItem(position);
            if (licence != null) {
                view.setText(licence.getLicenceNumber());
            }
            view.setPadding(0, 0, 0, 0);
            return view;
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            Licence licence = getItem(position);
            if (licence != null) {
                view.setText(licence.getLicenceNumber());
            }
            return view;
        }
    }

}
