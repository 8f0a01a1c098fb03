/*
 * Four-character code entry view. A cursorless EditText receives keystrokes, and each entry is
 * moved into a buffer and shown one character per box. The text watcher appends input and clears
 * the field, and the key listener sends delete presses to deleteLast. The InputListener hears when
 * four characters are present and after each deletion. inputIndex tracks the buffer length after
 * appends and deletes.
 */
package com.qm.library.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.library.R;

public class VerificationCodeView extends RelativeLayout {
    private InputListener inputListener;
    private StringBuffer code = new StringBuffer();
    private String editContent;
    private EditText editText;
    private int inputIndex = 4;
    private TextView[] codeViews;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // There are four boxes, matching the four-character limit applied in the text watcher.
        codeViews = new TextView[4];
        LayoutInflater.from(context).inflate(R.layout.view_security_code, this);
        editText = findViewById(R.id.item_edittext);
        codeViews[0] = findViewById(R.id.item_code_iv1);
        codeViews[1] = findViewById(R.id.item_code_iv2);
        codeViews[2] = findViewById(R.id.item_code_iv3);
        codeViews[3] = findViewById(R.id.item_code_iv4);

        editText.setCursorVisible(false);
        initListeners();
    }
    private void initListeners() {
        editText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                // The empty check ends the re-entry: setText("") below fires this watcher again
                // with empty text, and that call does nothing.
                if (!s.toString().equals("")) {
                    // Once four characters are held, any further input is discarded and the field
                    // is cleared.
                    if (code.length() > 3) {
                        editText.setText("");
                        return;
                    }
                    // Appends the field content, a paste included, up to four characters in all.
                    code.append(s, 0, Math.min(s.length(), 4 - code.length()));
                    editText.setText("");
                    // For example, a buffer of "12" plus a pasted "3456" appends only "34", giving
                    // "1234" and an index of 4.
                    inputIndex = code.length();
                    editContent = code.toString();

                    // The limit above blocks further appends, so this fires once per fill. It can
                    // fire again only after a deletion.
                    if (code.length() == 4 && inputListener != null) {
                        inputListener.onInputComplete(editContent);
                    }

                    // Only boxes up to the buffer length are refreshed here; boxes that empty out
                    // are reset by deleteLast and clear.
                    for (int i = 0; i < code.length(); i++) {
                        codeViews[i].setText(String.valueOf(editContent.charAt(i)));
                        codeViews[i].setBackgroundResource(R.drawable.ys_verify_code_grey);
                    }
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every delete key-down is consumed, whatever deleteLast returns, so the EditText
                // never handles delete itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (deleteLast()) {
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });
        editText.requestFocus();
        editText.setFocusable(true);
    }
    public boolean deleteLast() {
        // At index 0 nothing is deleted: the index is set back to 4 and true is returned.
        if (inputIndex == 0) {
            inputIndex = 4;
            return true;
        } else if (code.length() > 0) {
            // This removes the character just before inputIndex, which after an append is the last
            // one. For example, "123" with index 3 removes '3', empties box 2 and calls
            // onDelete(false).
            code.delete(inputIndex - 1, inputIndex);
            inputIndex--;
            editContent = code.toString();

            codeViews[code.length()].setText("");
            codeViews[code.length()].setBackgroundResource(R.drawable.ys_verify_code_grey);
            if (inputListener != null) {
                inputListener.onDelete(code.length() == 0);
            }
        }
        return false;
    }
    public void clear() {
        // clear does not call the listener, and inputIndex keeps its current value.
        code.delete(0, code.length());
        editContent = code.toString();
        for (int i = 0; i < codeViews.length; i++) {
            codeViews[i].setText("");
            codeViews[i].setBackgroundResource(R.drawable.ys_verify_code_grey);
        }
        editText.setText("");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setInputCompleteListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public String getEditContent() {
        return editContent;
    }

    public interface InputListener {
        /**
         * 输入完成回调
         *
         * @param code 输入完成的验证码
         */

        void onInputComplete(String code);

        void onDelete(boolean isEmpty);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach means the view no longer holds its owner's callback once
        // it leaves the window.
        inputListener = null;
    }
}
