/*
 * Stand-in for the LDialogs library's CustomDialog: a small dialog built in code with a title, an
 * optional content text, and a positive and an optional negative button in the given colours,
 * typeface and alignment. The positive button calls onConfirmClick, the negative onCancelClick;
 * each then dismisses the dialog. Its views carry the ids R.id.ldialog_title, ldialog_content,
 * ldialog_positive and ldialog_negative (declared in stubs/res/values/ids.xml).
 */
package uk.me.lewisdeane.ldialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenleno.callrecorder.R;

/**
 * Builds the whole view tree once, in the constructor, from the Builder's settings; the click
 * listener can be set after build() because each button reads mClickListener only when clicked,
 * and with no listener a click just dismisses.
 */
public class CustomDialog extends BaseDialog {

    private static final int LIGHT_BACKGROUND = Color.WHITE;
    private static final int DARK_BACKGROUND = 0xFF424242;
    private static final int LIGHT_TITLE_COLOR = 0xDE000000;
    private static final int DARK_TITLE_COLOR = Color.WHITE;
    private static final int LIGHT_CONTENT_COLOR = 0x8A000000;
    private static final int DARK_CONTENT_COLOR = 0xB3FFFFFF;

    private ClickListener mClickListener;

    public interface ClickListener {

        void onConfirmClick();

        void onCancelClick();
    }

    private CustomDialog(Builder builder) {
        super(builder.mContext);
        setContentView(createContentView(builder));
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    private View createContentView(Builder builder) {
        Context context = getContext();
        boolean dark = builder.mDarkTheme;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(dark ? DARK_BACKGROUND : LIGHT_BACKGROUND);
        root.setPadding(dp(24), dp(24), dp(24), dp(8));
        if (builder.mRightToLeft) {
            root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            root.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        TextView title = new TextView(context);
        title.setId(R.id.ldialog_title);
        title.setText(builder.mTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(dark ? DARK_TITLE_COLOR : LIGHT_TITLE_COLOR);
        title.setGravity(builder.mTitleAlignment.getGravity());
        applyTypeface(title, builder.mTypeface);
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(context);
        content.setId(R.id.ldialog_content);
        content.setText(builder.mContent);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.setTextColor(dark ? DARK_CONTENT_COLOR : LIGHT_CONTENT_COLOR);
        content.setGravity(BaseDialog.Alignment.LEFT.getGravity());
        content.setVisibility(TextUtils.isEmpty(builder.mContent) ? View.GONE : View.VISIBLE);
        applyTypeface(content, builder.mTypeface);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dp(16);
        root.addView(content, contentParams);

        int defaultButtonColor = dark ? DARK_TITLE_COLOR : LIGHT_TITLE_COLOR;
        Button positive = createButton(R.id.ldialog_positive, builder.mPositiveText,
                builder.mPositiveColor != null ? builder.mPositiveColor : defaultButtonColor,
                builder.mTypeface);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onConfirmClick();
                }
                dismiss();
            }
        });
        Button negative = createButton(R.id.ldialog_negative, builder.mNegativeText,
                builder.mNegativeColor != null ? builder.mNegativeColor : defaultButtonColor,
                builder.mTypeface);
        negative.setVisibility(TextUtils.isEmpty(builder.mNegativeText) ? View.GONE : View.VISIBLE);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onCancelClick();
                }
                dismiss();
            }
        });

        // Side by side the positive button comes last; stacked it comes first.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(builder.mButtonAlignment.getGravity());
        if (builder.mButtonStacking) {
            buttons.setOrientation(LinearLayout.VERTICAL);
            addButton(buttons, positive, true, builder.mButtonAlignment);
            addButton(buttons, negative, true, builder.mButtonAlignment);
        } else {
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            addButton(buttons, negative, false, builder.mButtonAlignment);
            addButton(buttons, positive, false, builder.mButtonAlignment);
        }
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(16);
        root.addView(buttons, buttonsParams);

        return root;
    }

    private Button createButton(int id, String text, int color, Typeface typeface) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setAllCaps(true);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setMinWidth(dp(64));
        button.setPadding(dp(8), 0, dp(8), 0);
        applyTypeface(button, typeface);
        return button;
    }

    private void addButton(LinearLayout buttons, Button button, boolean stacked,
            BaseDialog.Alignment alignment) {
        LinearLayout.LayoutParams params;
        if (stacked) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            button.setGravity(alignment.getGravity());
        } else {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        buttons.addView(button, params);
    }

    private static void applyTypeface(TextView view, Typeface typeface) {
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public static class Builder {

        private final Context mContext;
        private final String mTitle;
        private final String mPositiveText;
        private String mContent;
        private String mNegativeText;
        private boolean mDarkTheme;
        private Typeface mTypeface;
        private Integer mPositiveColor;
        private Integer mNegativeColor;
        private boolean mRightToLeft;
        private BaseDialog.Alignment mTitleAlignment = BaseDialog.Alignment.LEFT;
        private BaseDialog.Alignment mButtonAlignment = BaseDialog.Alignment.RIGHT;
        private boolean mButtonStacking;

        public Builder(Context context, String title, String positiveText) {
            mContext = context;
            mTitle = title;
            mPositiveText = positiveText;
        }

        public Builder content(String content) {
            mContent = content;
            return this;
        }

        public Builder negativeText(String negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        public Builder darkTheme(boolean darkTheme) {
            mDarkTheme = darkTheme;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            mTypeface = typeface;
            return this;
        }

        public Builder positiveColor(int color) {
            mPositiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            mNegativeColor = color;
            return this;
        }

        public Builder rightToLeft(boolean rightToLeft) {
            mRightToLeft = rightToLeft;
            return this;
        }

        public Builder titleAlignment(BaseDialog.Alignment alignment) {
            mTitleAlignment = alignment;
            return this;
        }

        public Builder buttonAlignment(BaseDialog.Alignment alignment) {
            mButtonAlignment = alignment;
            return this;
        }

        public Builder setButtonStacking(boolean stacking) {
            mButtonStacking = stacking;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
