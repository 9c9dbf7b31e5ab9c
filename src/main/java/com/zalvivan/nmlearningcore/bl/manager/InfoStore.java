/*
 * Caches four text pages (about, terms, privacy, FAQ) in the local database. Each save method
 * wraps the content's getResult() in an InfoDO under a fixed string key. The matching getter reads
 * the row with that key and converts it back to the right content type, so a save and its getter
 * must use the same string. Errors are logged and the getters then return null.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.InfoDao;
import com.zalvivan.nmlearningcore.bo.AboutContent;
import com.zalvivan.nmlearningcore.bo.FaqContent;
import com.zalvivan.nmlearningcore.bo.TermsContent;
import com.zalvivan.nmlearningcore.bo.PrivacyContent;
import com.zalvivan.nmlearningcore.bo.database.InfoDO;

import java.sql.SQLException;

public class InfoStore {

    private static final String logTag = InfoStore.class.getSimpleName();
    private static InfoStore instance;
    private final InfoDao infoDao;

    private InfoStore() {
        infoDao = InfoDao.getInstance();
    }

    public static InfoStore getInstance() {
        if (instance == null) {
            instance = new InfoStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveAbout(AboutContent toSave) {
        try {
            // The key must match the one getAbout reads. A null toSave throws NullPointerException
            // here, which escapes because only SQLException is caught.
            infoDao.save(new InfoDO("ABOUT", toSave.getResult()));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save About", e);
        }
    }

    public void saveTerms(TermsContent toSave) {
        try {
            infoDao.save(new InfoDO("TERMS", toSave.getResult()));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save Terms", e);
        }
    }

    public void savePrivacy(PrivacyContent toSave) {
        try {
            infoDao.save(new InfoDO("PRIVACY", toSave.getResult()));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save Privacy", e);
        }
    }

    public void saveFaq(FaqContent toSave) {
        try {
            infoDao.save(new InfoDO("FAQ", toSave.getResult()));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save Faq", e);
        }
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public TermsContent getTerms() {
        try {
            // Null when no terms have been saved yet or the lookup fails, so callers must handle
            // null.
            InfoDO byId = infoDao.findById("TERMS");
            if (byId != null) {
                return byId.toTermsContent();
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get Terms", e);
        }
        return null;
    }

    public PrivacyContent getPrivacy() {
        try {
            // Reads the row savePrivacy wrote under the same key; null when absent or on error.
            InfoDO byId = infoDao.findById("PRIVACY");
            if (byId != null) {
                return byId.toPrivacyContent();
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get Privacy", e);
        }
        return null;
    }

    public AboutContent getAbout() {
        try {
            InfoDO byId = infoDao.findById("ABOUT");
            if (byId != null) {
                return byId.toAboutContent();
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get About", e);
        }
        return null;
    }

    public FaqContent getFaq() {
        try {
            // Same lookup-and-convert pattern as the other getters, using toFaqContent on the FAQ
            // row.
            InfoDO byId = infoDao.findById("FAQ");
            if (byId != null) {
                return byId.toFaqContent();
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get Faq", e);
        }
        return null;
    }
}
