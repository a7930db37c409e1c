/*
 * onCreate reads the word and the two language codes, fills in defaults for missing ones and loads
 * the translator page at once. The Translate button and the keyboard's search action send the
 * edited text through translate to the same loadTranslation. The page address comes from the
 * url_translator string resource, with the from code, the to code and the encoded text as its
 * arguments.
 */
package com.jalnotia.englishpronunciation.translate;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.common.Def;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows a word or sentence (EXTRA_WORD_TRANSLATE) in an editable field and the web translator's
 * page for it, from EXTRA_FROM_TRANSLATE to EXTRA_TO_TRANSLATE, below. Translate loads the page
 * for the edited text; an empty text loads nothing.
 */
public class DictionaryActivity extends Activity {
    private EditText edtWord;
    private WebView webView;
    private String fromLang;
    private String toLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        String word = getIntent().getStringExtra(Def.EXTRA_WORD_TRANSLATE);
        fromLang = getIntent().getStringExtra(Def.EXTRA_FROM_TRANSLATE);
        toLang = getIntent().getStringExtra(Def.EXTRA_TO_TRANSLATE);
        // A missing or empty source code falls back to Def.LANG_CODE_LEARNING, and a missing or
        // empty target code falls back to "en".
        if (fromLang == null || fromLang.equals("")) fromLang = Def.LANG_CODE_LEARNING;
        if (toLang == null || toLang.equals("")) toLang = "en";

        edtWord = findViewById(R.id.dict_edt_word);
        webView = findViewById(R.id.dict_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());

        findViewById(R.id.dict_img_close).setOnClickListener(v -> finish());
        findViewById(R.id.dict_btn_translate).setOnClickListener(v -> translate());
        edtWord.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action translates; other editor actions keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                translate();
                return true;
            }
            return false;
        });

        if (word != null) {
            edtWord.setText(word);
            // Puts the cursor at the end, so typing continues the text.
            edtWord.setSelection(word.length());
        }
        // Null or blank text loads no page and leaves the web view empty.
        loadTranslation(word);
    }

    private void translate() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Closes the keyboard so the loaded page can be seen.
            imm.hideSoftInputFromWindow(edtWord.getWindowToken(), 0);
        }
        loadTranslation(edtWord.getText().toString());
    }

    /**
     * Loads the translator's page for text; nothing for an empty text.
     */
    private void loadTranslation(String text) {
        if (text == null || text.trim().equals("")) {
            return;
        }
        String encoded;
        try {
            // The text is trimmed first; URLEncoder writes a space as "+", and replacing that with
            // "%20" turns "good morning" into "good%20morning".
            encoded = URLEncoder.encode(text.trim(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch does not run in practice.
            return;
        }
        webView.loadUrl(getString(R.string.url_translator, fromLang, toLang, encoded));
    }

}
