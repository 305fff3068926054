/*
 * Builds the app's settings screen in code instead of from XML, and shows it when the activity is
 * created. The screen has a Startup category with text entries for the service URL and a context
 * JSON, a Notification category with a sound checkbox, and an About entry that shows the app name
 * and version. The keyed entries store their values through the activity's PreferenceManager. The
 * action-bar home button acts as a back press.
 */
package jaltanex.workplace;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MenuItem;

import nodev.bundle.DroidVersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPage extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The whole hierarchy is rebuilt on every onCreate, so the entries show the values stored
        // under their keys each time the screen opens.
        setPreferenceScreen(createPreferenceHierarchy());
    }

    @SuppressWarnings("deprecation")
    private PreferenceScreen createPreferenceHierarchy()
    {
        // Each preference below must be added to a category that is already attached to this root
        // screen.
        PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(this);
        PreferenceCategory startup = new PreferenceCategory(this);
        startup.setTitle("Startup");
        rootScreen.addPreference(startup);

        {
            EditTextPreference service = new EditTextPreference(this);
            service.setDialogTitle("Service URL");
            service.setKey("serviceUrl");
            service.setTitle("Service URL");
            // The URI variation asks for a URL-oriented keyboard, but no URL format is checked.
            service.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            startup.addPreference(service);
        }

        {
            EditTextPreference context = new EditTextPreference(this);
            context.setDialogTitle("Context JSON");
            context.setKey("contextJson");
            context.setTitle("Context JSON");
            // The multi-line flag lets the user type or paste formatted JSON, and the
            // no-suggestions flag stops auto-correct from changing keys and punctuation.
            context.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            context.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String context = newValue.toString();
                    // An empty string is accepted as is, without parsing.
                    if(context.length() == 0)
                        return true;
                    try {
                        // The parsed object is discarded, because parsing here only checks that
                        // the text is one JSON object; a JSON array or a bare value fails.
                        new JSONObject(context);
                        return true;
                    }
                    catch(JSONException ex) {
                    }
                    // Reached only when parsing threw, since the success path has already
                    // returned.
                    AlertDialog.Builder b = new AlertDialog.Builder(SettingsPage.this);
                    b.setTitle("Incorrect JSON");
                    b.setMessage("Please enter JSON object or empty string.");
                    b.setPositiveButton(android.R.string.ok, null);
                    b.show();
                    // The listener returns true here too, so the text is stored even when it is
                    // not valid JSON; the dialog only tells the user.
                    return true;
                }
            });
            // Used when nothing is stored yet under "contextJson", so the first value seen is an
            // empty JSON object rather than an empty string.
            context.setDefaultValue("{}");
            startup.addPreference(context);
        }

        PreferenceCategory notification = new PreferenceCategory(this);
        notification.setTitle("Notification");
        rootScreen.addPreference(notification);

        CheckBoxPreference soundPref = new CheckBoxPreference(this);
        soundPref.setKey("notificationSound");
        soundPref.setTitle("Sound");
        soundPref.setSummaryOn("On");
        soundPref.setSummaryOff("Off");
        // The checkbox starts checked, so sound is on until the user clears it.
        soundPref.setDefaultValue(true);
        notification.addPreference(soundPref);

        PreferenceCategory about = new PreferenceCategory(this);
        about.setTitle("About");
        rootScreen.addPreference(about);

        Preference ver = new Preference(this);
        // This entry has no key and is not persisted, so nothing is written for it; it only
        // displays text.
        ver.setPersistent(false);
        ver.setSelectable(false);
        // The summary is the app name, a space, "v" and the version; a name "Demo" with version
        // "1.2" gives "Demo v1.2".
        ver.setSummary(String.format("%s v%s", DroidVersionInfo.obtainName(getApplicationContext())
                                             , DroidVersionInfo.obtainVersion(getApplicationContext())));
        about.addPreference(ver);

        return rootScreen;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up or home arrow in the action bar is handled like the back button, which closes
        // this activity.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Returning false for any other item lets it fall through to default menu handling.
        return false;
    }

}
