/*
 * Keeps app settings in two SharedPreferences stores. The default store holds the user id, the
 * auth token and global flags. A per-user file, opened by loadUserPrefs, holds progress and
 * display settings. That file is null until loadUserPrefs runs and again after logout, and while
 * it is null every per-user getter returns its default and every setter does nothing. Writes use
 * apply, so reads see a new value at once while saving to disk happens in the background.
 */
package com.zalvivan.nmlearningcore.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppPreferences {

    private static AppPreferences instance;

    private SharedPreferences defaultPrefs;
    /**
     * Null until loadUserPrefs runs and after logout. Each per-user method checks it before
     * reading or writing.
     */
    private SharedPreferences userPrefs;

    private AppPreferences(Context context) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The instance is built with the first caller's Context, and the Contexts of later calls are
     * ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    /**
     * The file name comes from the stored user id, e.g. id "42" gives
     * "com.zalvivan.medicredits_42". With no stored id the "demo" file is used. Call this again
     * after setUserId to switch files.
     */
    public void loadUserPrefs(Context context) {
        String userId = defaultPrefs.getString("key_user_id", "demo");
        userPrefs = context.getSharedPreferences("com.zalvivan.medicredits_" + userId, Context.MODE_PRIVATE);
    }

    /**
     * Removes the token and user id from the default store and detaches the per-user file, whose
     * contents stay on disk. A new login needs setUserId followed by loadUserPrefs.
     */
    public void logout() {
        removeAuthToken();
        removeUserId();

        userPrefs = null;
    }

    public void setUserId(String userId) {
        defaultPrefs.edit().putString("key_user_id", userId).apply();
    }

    public String getUserId() {
        // Falls back to "demo" when no id is stored, which matches the file loadUserPrefs opens.
        return defaultPrefs.getString("key_user_id", "demo");
    }

    private void removeUserId() {
        defaultPrefs.edit().remove("key_user_id").apply();
    }

    public void setAuthToken(String authToken) {
        defaultPrefs.edit().putString("auth_token", authToken).apply();
    }

    public String getAuthToken() {
        return defaultPrefs.getString("auth_token", null);
    }

    /**
     * True only when the token key exists and its value is neither null nor empty.
     */
    public boolean hasAuthToken() {
        return defaultPrefs.contains("auth_token") && !TextUtils.isEmpty(getAuthToken());
    }

    public void removeAuthToken() {
        defaultPrefs.edit().remove("auth_token").apply();
    }

    public void setPlayServiceAvailable(boolean available) {
        defaultPrefs.edit().putBoolean("key_play_service_available", available).apply();
    }

    public void setInfoSynced() {
        defaultPrefs.edit().putBoolean("key_is_info_synced", true).apply();
    }

    public boolean isInfoSynced() {
        return defaultPrefs.getBoolean("key_is_info_synced", false);
    }

    public int getLearningObjectivePosition(int learningObjectId) {
        if (userPrefs != null) {
            return userPrefs.getInt("key_learning_objective_position_" + learningObjectId, 0);
        } else {
            return 0;
        }
    }

    /**
     * Stores only larger positions, so progress never moves back. With 5 stored, passing 3 is
     * ignored and passing 7 stores 7. To go back, call removeLearningObjectivePosition first,
     * after which the stored value reads as 0.
     */
    public void setLearningObjectivePosition(int learningObjectId, int contentPosition) {
        if (userPrefs != null && contentPosition > getLearningObjectivePosition(learningObjectId)) {
            userPrefs.edit().putInt("key_learning_objective_position_" + learningObjectId, contentPosition).apply();
        }
    }

    public void removeLearningObjectivePosition(int learningObjectId) {
        if (userPrefs != null) {
            userPrefs.edit().remove("key_learning_objective_position_" + learningObjectId).apply();
        }
    }

    public void setLastCourse(int courseId) {
        if (userPrefs != null) {
            userPrefs.edit().putInt("key_last_course", courseId).apply();
        }
    }

    public int getLastCourse() {
        // -1 means no course has been recorded or no user file is loaded.
        return userPrefs != null ? userPrefs.getInt("key_last_course", -1) : -1;
    }

    public void setLastLearningObjective(int learningObjectiveId) {
        if (userPrefs != null) {
            userPrefs.edit().putInt("key_last_learning_objective", learningObjectiveId).apply();
        }
    }

    public int getLastLearningObjective() {
        return userPrefs != null ? userPrefs.getInt("key_last_learning_objective", -1) : -1;
    }

    public void removeUserLeft() {
        if (userPrefs != null) {
            userPrefs.edit().remove("key_user_left").apply();
        }
    }

    public void setUserLeft(String userLeft) {
        if (userPrefs != null) {
            userPrefs.edit().putString("key_user_left", userLeft).apply();
        }
    }

    public String getUserLeft() {
        return userPrefs != null ? userPrefs.getString("key_user_left", null) : null;
    }

    public int getFontSize() {
        return userPrefs != null ? userPrefs.getInt("key_font_size", 1) : 1;
    }

    public void setFontSize(int fontSize) {
        if (userPrefs != null) {
            userPrefs.edit().putInt("key_font_size", fontSize).apply();
        }
    }

    public void setWifiOnlyDownload(boolean wifiOnlyDownload) {
        if (userPrefs != null) {
            userPrefs.edit().putBoolean("wifi_only_download", wifiOnlyDownload).apply();
        }
    }

    public boolean isWifiOnlyDownload() {
        return userPrefs != null && userPrefs.getBoolean("wifi_only_download", false);
    }

    public void setPasswordTemporary(boolean passwordTemporary) {
        if (userPrefs != null) {
            userPrefs.edit().putBoolean("key_password_temporary", passwordTemporary).apply();
        }
    }

    public boolean isPasswordTemporary() {
        return userPrefs != null && userPrefs.getBoolean("key_password_temporary", false);
    }

    public void removePasswordTemporary() {
        if (userPrefs != null) {
            userPrefs.edit().remove("key_password_temporary").apply();
        }
    }

    /**
     * The key is the objective id followed by _time_spent, e.g. 12_time_spent. A result of 0 means
     * nothing is stored or no user file is loaded.
     */
    public int getTimeSpent(int learningObjectiveId) {
        return userPrefs != null ? userPrefs.getInt(learningObjectiveId + "_time_spent", 0) : 0;
    }

    public void setTimeSpent(int learningObjectiveId, int timeSpent) {
        if (userPrefs != null) {
            userPrefs.edit().putInt(learningObjectiveId + "_time_spent", timeSpent).apply();
        }
    }

    /**
     * The key is the bare objective id, e.g. "12", which is the form getStoredLearningObjectiveIds
     * looks for.
     */
    public void setLearningObjectiveDone(int learningObjectiveId) {
        if (userPrefs != null) {
            userPrefs.edit().putBoolean(String.valueOf(learningObjectiveId), true).apply();
        }
    }

    public boolean isLearningObjectiveDone(int learningObjectiveId) {
        return userPrefs != null && userPrefs.getBoolean(String.valueOf(learningObjectiveId), false);
    }

    public void setDemoPassed(int learningObjectiveId) {
        if (userPrefs != null) {
            userPrefs.edit().putBoolean(learningObjectiveId + "_demo_passed", true).apply();
        }
    }

    public boolean isDemoPassed(int learningObjectiveId) {
        return userPrefs != null && userPrefs.getBoolean(learningObjectiveId + "_demo_passed", false);
    }

    /**
     * Erases the whole per-user file, including positions and done flags, then logs out, which
     * also clears the token and user id from the default store.
     */
    public void clearAll() {
        if (userPrefs != null) {
            userPrefs.edit().clear().apply();
        }

        logout();
    }

    /**
     * Collects ids from keys made only of digits, which in the per-user file are written by
     * setLearningObjectiveDone. Keys such as "12_time_spent" or "12_demo_passed" fail because
     * matches needs the whole key to be digits. Returns an empty list when no user file is loaded,
     * and the order follows the map from getAll.
     */
    public List<Integer> getStoredLearningObjectiveIds() {
        List<Integer> ids = new ArrayList<>();

        if (userPrefs != null) {
            String idRegex = "\\d+";
            Map<String, ?> allPreferences = userPrefs.getAll();

            for (Map.Entry<String, ?> entry : allPreferences.entrySet()) {
                String key = entry.getKey();
                if (key.matches(idRegex)) {
                    ids.add(Integer.valueOf(key));
                }
            }
        }

        return ids;
    }

}
