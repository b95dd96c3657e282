// The start: Robolectric stands in for the phone. Starts the dictionary service stand-in on a free
// port and points dictionary.url at it, starts the app's launcher activity as a phone does and
// prints its title and page, then types each word of -Dwords, presses search and prints the page
// that comes back. mvn -q -pl englishgerman test -Dtest=Launch -Dwords=house,tree
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import dictionary.DictionaryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        DictionaryService service = new DictionaryService(0);
        System.setProperty("dictionary.url", "http://127.0.0.1:" + service.getPort() + "/");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowWebView page = shadowOf((WebView) view(activity, "wvResult"));
        TextView field = view(activity, "txtLang");
        System.out.println(activity.getTitle() + ": " + page.getLastLoadData().data);
        for (String word : System.getProperty("words", "").split(",")) {
            Object before = page.getLastLoadDataWithBaseURL(), beforeData = page.getLastLoadData();
            field.setText(word);
            view(activity, "submitButton").performClick();
            for (int i = 0; i < 100 && page.getLastLoadDataWithBaseURL() == before && page.getLastLoadData() == beforeData; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println(word + ": " + (page.getLastLoadDataWithBaseURL() != before ? page.getLastLoadDataWithBaseURL().data
                    : page.getLastLoadData() != beforeData ? page.getLastLoadData().data : field.getText()));
        }
        service.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
