/*
 * Builds a title-less Dialog around a view supplied by the caller that holds title, message and
 * two button widgets. The Builder collects texts and listeners through chained setters, and create
 * binds them to that view, wiring each button so a click calls its listener with the dialog and
 * the matching DialogInterface button constant. The buttons do not dismiss the dialog themselves;
 * a listener has to do that. The view passed to create must contain all four ids.
 */
package com.hz.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velrino.hz.R;

/**
 * 自定义对话框：内容为 dialog_layout（title、message、positiveButton、negativeButton）
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * The context is kept only to build the dialog in create.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 用传入的 dialog_layout 视图建对话框；按钮点击时以对话框调用其监听器
         */
        public CustomDialog create(View layout) {
            CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView; the platform throws if a window feature is
            // requested after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // An unset title leaves the layout's own text, while the message is always overwritten
            // and becomes empty if setMessage was not called.
            if (title != null) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            // Both buttons are always wired, so both button texts and listeners need to be set
            // before create.
            setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * which is passed through so a single listener can serve both buttons and tell them apart.
         */
        private void setButton(final CustomDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
