/*
 * Opens the info pages from the drawer and checks that each of the five pages loads into the
 * WebView with its heading. Each page is chosen once from the spinner and once from the circular
 * floating menu. The test also checks that the fonts and frame image named by the page's style
 * exist as assets. TITLES and HEADINGS are indexed by page position. find walks the view tree to
 * reach widgets that have no ids. Finally the test opens another drawer item and checks the app
 * bar's behaviour.
 */
package gr.dorvomex.athonitetime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class FragmentWebViewNewTest {

    /**
     * Entry i of TITLES and entry i of HEADINGS both belong to page i.
     */
    private static final String[] TITLES = {"Χρόνος", "Βυζαντινή ώρα", "Νηστεία", "Μονές", "Πλοία"};
    private static final String[] HEADINGS = {"<h1>Ο χρόνος στην εφαρμογή</h1>", "<h1>Βυζαντινή ώρα</h1>",
            "<h1>Νηστεία</h1>", "<h1>Ιερές Μονές</h1>", "<h1>Δρομολόγια πλοίων</h1>"};

    private MainActivity main;

    @Test
    public void eachInfoPageOpensFromTheSpinnerAndFromTheCircularMenu() throws Exception {
        main = (MainActivity) Launcher.launch();
        // The app decrypts its texts in the background; wait for it as a user would.
        for (int i = 0; i < 300 && !MyApplication.getMyCryptography().getDecryptorStatus(); i++) {
            Launcher.idle(100);
        }
        Launcher.openDrawerItem(main, 10);
        Launcher.idle(1500);
        WebView web = main.findViewById(R.id.fragment_web_view_new_webview);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The page is loaded with the asset folder as its base URL.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<body lang=\"el\">" + HEADINGS[0] + "<div class=\"borderimage\"><p>Η εφαρμογή δείχνει"));
        // The fonts and the frame image that the page's style names are in the assets.
        Matcher asset = Pattern.compile("url\\('?file:///android_asset/([^')]+)").matcher(page.data);
        int assets = 0;
        while (asset.find()) {
            // Opening each referenced asset throws if it is missing, which fails the test.
            main.getAssets().open(asset.group(1)).close();
            assets++;
        }
        // Exactly four url(...) references are expected in the page data.
        assertEquals(4, assets);

        AppCompatSpinner spinner = (AppCompatSpinner) find(main.getWindow().getDecorView(), AppCompatSpinner.class).get(0);
        // Pages are chosen from last to first so that the first selection differs from page 0,
        // which is already shown, and each call causes a change.
        for (int i = 4; i >= 0; i--) {
            spinner.setSelection(i);
            Launcher.idle(300);
            assertShown(web, spinner, i);
        }
        View gear = find(main.getWindow().getDecorView(), FloatingActionButton.class).get(0);
        // The menu is opened anew for each item, and its sub-buttons are searched for after it
        // opens. Item i in tree order is expected to open page i.
        for (int i = 4; i >= 0; i--) {
            gear.performClick();
            Launcher.idle(800);
            List<View> items = find(main.getWindow().getDecorView(), SubActionButton.class);
            ((ViewGroup) items.get(i)).getChildAt(0).performClick();
            Launcher.idle(800);
            assertShown(web, spinner, i);
        }

        // Leaving the pages gives the app bar its scroll behaviour back.
        Launcher.openDrawerItem(main, 2);
        Launcher.idle(300);
        assertNotNull(((CoordinatorLayout.LayoutParams) main.findViewById(R.id.appbar).getLayoutParams()).getBehavior());
    }

    /**
     * The spinner must show only the page's title, and the last loaded data must have the page's
     * heading right after the body tag.
     */
    private static void assertShown(WebView web, AppCompatSpinner spinner, int page) {
        assertEquals("[" + TITLES[page] + "]", Launcher.shownTexts(spinner).toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body lang=\"el\">" + HEADINGS[page]));
    }

    /**
     * Depth-first with the parent before its children, so matches come in view-tree order; a
     * matching ViewGroup is still searched inside.
     */
    private static List<View> find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
