/*
 * Holds title bar texts and click listeners apart from any view. Values set before bind are kept
 * and applied when bind finds the three text views under a root. After binding, each setter
 * updates both its stored value and its view. A null text hides the matching view.
 */
package app.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chaojiguanjia666.R;

public class TitleBar
{
    Context context;
    View rootView;
    TextView leftText, rightText, centerText;
    CharSequence leftTitle, rightTitle, centerTitle;
    View.OnClickListener leftListener, rightListener, centerListener;

    public TitleBar bind(View rootView)
    {
        // A null root leaves the bar unbound, and the setters keep storing values for a later
        // bind.
        if (rootView != null)
        {
            this.context = rootView.getContext();
            this.rootView = rootView;
            leftText = rootView.findViewById(R.id.title_bar_left_text);
            centerText = rootView.findViewById(R.id.title_bar_center_text);
            rightText = rootView.findViewById(R.id.title_bar_right_text);
            //优先使用通过此对象【TitleBar】设置的数据
            setLeftText(leftTitle);
            // A null stored text hides the newly found view, overriding whatever text the layout
            // declared.
            setRightText(rightTitle);
            setCenterText(centerTitle);
            setClick(leftText, leftListener);
            setClick(rightText, rightListener);
            setClick(centerText, centerListener);
        }
        return this;
    }

    public TitleBar setLeftText(CharSequence text)
    {
        leftTitle = text;
        setText(leftText, text);
        return this;
    }

    public TitleBar setRightText(CharSequence text)
    {
        rightTitle = text;
        setText(rightText, text);
        return this;
    }

    public TitleBar setCenterText(CharSequence text)
    {
        centerTitle = text;
        setText(centerText, text);
        return this;
    }

    public TitleBar setLeftClick(View.OnClickListener listener)
    {
        leftListener = listener;
        setClick(leftText, listener);
        return this;
    }

    public TitleBar setRightClick(View.OnClickListener listener)
    {
        rightListener = listener;
        setClick(rightText, listener);
        return this;
    }

    public TitleBar setCenterClick(View.OnClickListener listener)
    {
        centerListener = listener;
        setClick(centerText, listener);
        return this;
    }

    static void setText(TextView textView, CharSequence text)
    {
        if (textView != null)
        {
            // Only null hides the view. An empty string keeps it visible with no text.
            if (text != null)
            {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else
            { textView.setVisibility(View.GONE); }
        }
    }

    static void setClick(View view, View.OnClickListener listener)
    {
        // Unbound views are skipped. A null listener clears the earlier one.
        if (view != null)
        { view.setOnClickListener(listener); }
    }
}
