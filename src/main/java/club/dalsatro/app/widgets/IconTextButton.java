/*
 * A vertical, centred LinearLayout that inflates an icon and a label into itself and reads
 * android:src and android:text from its layout attributes. Changes to enabled and pressed both go
 * through refreshAlpha, which fades the two children rather than the whole view.
 */
package club.dalsatro.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dalsatro.app.R;

/**
 * A clickable icon above its label. In layouts the icon is android:src and the label
 * android:text. A disabled button is faded and a pressed one darkened.
 */
public class IconTextButton extends LinearLayout {
    private static final float DISABLED_ALPHA = 0.4f;
    private static final float PRESSED_ALPHA = 0.6f;

    private final ImageView ivIcon;
    private final TextView tvText;

    public IconTextButton(Context context) {
        this(context, null);
    }

    public IconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // With attachToRoot set to true, the inflated views go directly inside this layout, which
        // is why findViewById finds them on the next lines.
        LayoutInflater.from(context).inflate(R.layout.icon_text_button, this, true);
        ivIcon = findViewById(R.id.ivIcon);
        tvText = findViewById(R.id.tvText);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextButton);
        // Without android:src the id is 0, which leaves the icon with no image.
        setIcon(a.getResourceId(R.styleable.IconTextButton_android_src, 0));
        CharSequence text = a.getText(R.styleable.IconTextButton_android_text);
        // The text is read before recycle, because a TypedArray must not be used once it is
        // recycled.
        a.recycle();
        tvText.setText(text);
    }

    public void setIcon(@DrawableRes int icon) {
        ivIcon.setImageResource(icon);
    }

    public void setText(@StringRes int text) {
        tvText.setText(text);
    }

    public void setText(String text) {
        tvText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshAlpha();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        refreshAlpha();
    }

    private void refreshAlpha() {
        // Disabled wins over pressed: a disabled, pressed button gets 0.4, an enabled, pressed one
        // gets 0.6, and any other gets full opacity.
        float alpha = !isEnabled() ? DISABLED_ALPHA : isPressed() ? PRESSED_ALPHA : 1f;
        ivIcon.setAlpha(alpha);
        tvText.setAlpha(alpha);
    }
}
