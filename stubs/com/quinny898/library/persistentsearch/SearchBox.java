/*
 * The box builds its back arrow, text field and action button in code and tracks only whether it
 * is open. The real SearchBox also has a logo and a list of search results, and neither exists in
 * this stub.
 */
package com.quinny898.library.persistentsearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for persistentsearch's SearchBox: a search bar revealed from a menu item and hidden back
 * to it. Typing reaches SearchListener.onSearchTermChanged and the enter key onSearch; the back
 * arrow toggles the search shut (onSearchClosed), the clear button empties it (onSearchCleared),
 * and the microphone, shown once voice recognition is enabled and the device has a recognizer,
 * starts the platform speech recognizer with request code 1234, whose result goes to the
 * listener if it is a fragment, or else to the activity.
 */
public class SearchBox extends LinearLayout {

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        /**
         * No results list exists in this stub, so nothing here ever calls onResultClick; the real
         * SearchBox calls it when a listed result is tapped.
         */
        void onResultClick(SearchResult result);
    }

    private final EditText mSearch;
    private final ImageButton mActionButton;
    private SearchListener mListener;
    private Activity mVoiceActivity;
    private boolean mSearchOpen;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        TextView back = new TextView(context);
        back.setText("\u2190");
        back.setTextSize(24);
        back.setTextColor(Color.DKGRAY);
        back.setContentDescription("Πίσω");
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        back.setPadding(padding, padding / 2, padding, padding / 2);
        back.setOnClickListener(v -> toggleSearch());
        mSearch = new EditText(context);
        mSearch.setHint("Αναζήτηση");
        mSearch.setSingleLine(true);
        mSearch.setBackground(null);
        mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mActionButton = new ImageButton(context);
        mActionButton.setBackground(null);
        addView(back);
        addView(mSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mActionButton);

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateActionButton();
                if (mListener != null) {
                    mListener.onSearchTermChanged(s.toString());
                }
            }
        });
        mSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                search();
                return true;
            }
            return false;
        });
        mActionButton.setOnClickListener(v -> {
            if (getSearchText().isEmpty()) {
                startVoiceRecognition();
            } else {
                mSearch.setText("");
                if (mListener != null) {
                    mListener.onSearchCleared();
                }
            }
        });
        updateActionButton();
    }

    public void setSearchListener(SearchListener listener) {
        mListener = listener;
    }

    public void enableVoiceRecognition(Activity activity) {
        mVoiceActivity = activity;
        updateActionButton();
    }

    public String getSearchText() {
        return mSearch.getText().toString();
    }

    public void setSearchString(String text) {
        mSearch.setText(text);
    }

    /** Puts the text in the box and searches for it (as after voice input). */
    public void populateEditText(String text) {
        mSearch.setText(text);
        mSearch.setSelection(text.length());
        search();
    }

    /** Opens the search (onSearchOpened) or closes it (onSearchClosed). */
    public void toggleSearch() {
        if (mSearchOpen) {
            mSearchOpen = false;
            keyboard(false);
            if (mListener != null) {
                mListener.onSearchClosed();
            }
        } else {
            open();
            if (mListener != null) {
                mListener.onSearchOpened();
            }
        }
    }

    public void revealFromMenuItem(int id, Activity activity) {
        open();
        post(() -> {
            Animator reveal = circle(id, activity, true);
            if (reveal != null) {
                reveal.start();
            }
        });
    }

    public void hideCircularlyToMenuItem(int id, Activity activity) {
        mSearchOpen = false;
        keyboard(false);
        Animator hide = circle(id, activity, false);
        if (hide == null) {
            setVisibility(GONE);
            return;
        }
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        hide.start();
    }

    private void open() {
        mSearchOpen = true;
        setVisibility(VISIBLE);
        mSearch.requestFocus();
        keyboard(true);
    }

    private void search() {
        keyboard(false);
        if (mListener != null) {
            mListener.onSearch(getSearchText());
        }
    }

    /** A circle growing from, or shrinking to, the menu item; null where that cannot be drawn. */
    private Animator circle(int id, Activity activity, boolean reveal) {
        View item = activity.findViewById(id);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || item == null || !isAttachedToWindow() || getWidth() == 0) {
            return null;
        }
        int[] itemAt = new int[2];
        int[] selfAt = new int[2];
        item.getLocationInWindow(itemAt);
        getLocationInWindow(selfAt);
        int x = itemAt[0] - selfAt[0] + item.getWidth() / 2;
        float radius = (float) Math.hypot(Math.max(x, getWidth() - x), getHeight());
        return ViewAnimationUtils.createCircularReveal(this, x, getHeight() / 2, reveal ? 0 : radius, reveal ? radius : 0);
    }

    private void keyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
        }
    }

    private void updateActionButton() {
        boolean voice = mVoiceActivity != null && SpeechRecognizer.isRecognitionAvailable(getContext());
        boolean empty = getSearchText().isEmpty();
        mActionButton.setImageResource(empty ? android.R.drawable.ic_btn_speak_now : android.R.drawable.ic_menu_close_clear_cancel);
        mActionButton.setContentDescription(empty ? "Φωνητική αναζήτηση" : "Καθαρισμός");
        mActionButton.setVisibility(empty && !voice ? GONE : VISIBLE);
    }

    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (mListener instanceof Fragment) {
            ((Fragment) mListener).startActivityForResult(intent, 1234);
        } else {
            mVoiceActivity.startActivityForResult(intent, 1234);
        }
    }
}
