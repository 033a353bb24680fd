package gr.dorvomex.athonitetime.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * A plain WebView page. It shows either a file from the assets folder or an HTML string; relative
 * links in the HTML (fonts, images) are resolved against file:///android_asset/ as well.
 */
public class FragmentWebView extends Fragment {

    private WebView webView = null;
    private String url = "";
    private String html = "";

    /**
     * A non-empty fileName wins over html. Null arguments are stored as "".
     */
    public static FragmentWebView newInstance(String fileName, String html) {
        FragmentWebView fragment = new FragmentWebView();
        Bundle args = new Bundle();
        args.putString("uri", fileName == null ? "" : fileName);
        args.putString("arg_html_content", html == null ? "" : html);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("uri", "");
            html = getArguments().getString("arg_html_content", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        load();
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView = null;
    }

    /**
     * Replaces the page; it is shown at once when the view exists, otherwise when it is created.
     */
    public void refreshWebView(String fileName, String html) {
        this.url = fileName == null ? "" : fileName;
        this.html = html == null ? "" : html;
        if (webView != null) {
            load();
        }
    }

    private void load() {
        if (!url.trim().isEmpty()) {
            webView.loadUrl("file:///android_asset/" + url);
        } else {
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        }
    }
}
