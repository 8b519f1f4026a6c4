/*
 * A horizontal bar inflated from comment_view, holding a text field and a send button. show(item)
 * stores the item, sets a reply hint when the item has a user name, makes the bar visible and
 * raises the keyboard. Send trims the text and either hands it with the stored item to the
 * listener or shows a toast when it is empty. initView resets the text, hint and visibility and
 * records mode in a static field shared by every instance. hide only closes the keyboard and hides
 * the bar, keeping the text and the item.
 */
package com.obnotor.dialectshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.CommentItem;
import com.obnotor.dialectshow.util.TextUtil;

/**
 * Comment input bar: hidden until show(item); "send" passes the text and that item (the comment
 * replied to, or a new CommentItem for a new comment) to the OnClickSubmitLisener.
 */
public class CommentView extends LinearLayout {
    /** What is commented on: 1 = a video. */
    public static int mode;

    private EditText commentEdit;
    private CommentItem commentItem;
    private OnClickSubmitLisener postListener;

    public interface OnClickSubmitLisener {
        void post(String content, CommentItem commentItem);
    }

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background given in the layout attributes is kept; white is set only when there is
        // none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.white);
        }
        LayoutInflater.from(context).inflate(R.layout.comment_view, this, true);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        findViewById(R.id.commentSend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString().trim();
                // Trimming first makes text of only spaces count as empty.
                if (TextUtil.isEmpty(content)) {
                    Toast.makeText(getContext(), R.string.widgets_comment_empty, Toast.LENGTH_SHORT).show();
                } else if (postListener != null) {
                    // The item is whatever show last stored, so it is null if show was never
                    // called or was given null.
                    postListener.post(content, commentItem);
                }
            }
        });
    }

    /** Back to the closed state: no text, no reply, hidden. */
    public void initView(int mode) {
        CommentView.mode = mode;
        commentEdit.setText("");
        clearHintReply();
        setVisibility(GONE);
    }

    public void setText(String text) {
        commentEdit.setText(text);
    }

    /** Opens the input for item; an item with a user name is answered ("回复 name："). */
    public void show(CommentItem item) {
        commentItem = item;
        // Without a user name, the hint is left as it was.
        if (item != null && !TextUtil.isEmpty(item.getUser_name())) {
            commentEdit.setHint(getContext().getString(R.string.widgets_reply_hint, item.getUser_name()));
        }
        setVisibility(VISIBLE);
        // The field is focused first because showSoftInput opens the keyboard for that view.
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, 0);
    }

    public void clearHintReply() {
        commentEdit.setHint(R.string.widgets_comment_hint);
    }

    public void setPostListener(OnClickSubmitLisener postListener) {
        this.postListener = postListener;
    }

    public void closeSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    public void hide() {
        closeSoftKeyBoard();
        setVisibility(GONE);
    }

    public boolean isShow() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return getVisibility() == VISIBLE;
    }
}
