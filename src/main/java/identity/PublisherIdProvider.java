package identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaldavia.app.JaldaViaApplication;
import com.jaldavia.app.R;

import java.util.UUID;

/**
 * The publisher-provided id that goes with ad requests: this install's id, made once and kept in
 * the default preferences under install_id_key (the id the feedback mail carries).
 */
public final class PublisherIdProvider {

    private static final PublisherIdProvider instance = new PublisherIdProvider();

    private PublisherIdProvider() {
    }

    public static PublisherIdProvider getInstance() {
        return instance;
    }

    public synchronized String getPublisherId() {
        Context context = JaldaViaApplication.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.install_id_key);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
