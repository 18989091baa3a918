/*
 * Shows a list of SizeBean choices as a grid of radio buttons, three per row, inside a
 * CustomRadioGroup inflated from R.layout.size_container. Every constructor calls init, which
 * wires the group's change listener once. setData then builds the rows, tagging each button with
 * its SizeBean and using its list index as its id. On a change, the listener records the tagged
 * bean for getWhichSelect and forwards the bean and id to any RadioButtonClick set with
 * setRadioClick.
 */
package com.lorvirel.wu.chongyin.sizegroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.util.DensityUtil;

import java.util.List;

public class SizeContainer extends FrameLayout {

    private CustomRadioGroup mRadioGroup;
    private SizeBean mSizeBean;

    /**
     * Returns null until the group has reported a checked change.
     */
    public SizeBean getWhichSelect() {
        return mSizeBean;
    }

    public SizeContainer(Context context) {
        super(context);
        init();
    }

    public SizeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SizeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.size_container, this, true);

        mRadioGroup = (CustomRadioGroup) findViewById(R.id.custom_radio_group);
        mRadioGroup.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup group, int checkedId, Object tag) {
                // The tag is the SizeBean set in createRadioButton, so this cast holds for every
                // button that setData adds.
                mSizeBean = (SizeBean) tag;

                // mClick is read when the event fires, so setRadioClick may be called before or
                // after setData.
                if (mClick != null) {
                    mClick.click((SizeBean) tag, checkedId);
                }
            }
        });
    }

    private RadioButtonClick mClick;

    public void setRadioClick(RadioButtonClick click) {
        this.mClick = click;
    }

    /**
     * Null input adds nothing. Rows are appended and never cleared, so a second call adds more
     * rows whose ids start again at 0. With 22 beans, column is 7 and overPlus is 1: seven full
     * rows hold indexes 0 to 20, and a last row holds index 21.
     */
    public void setData(List<SizeBean> sizeBeans) {
        if (sizeBeans != null) {
            int overPlus = sizeBeans.size() % 3;
            int column = sizeBeans.size() / 3;

            for (int i = 0; i < column; i++) {

                LinearLayout linearLayout = createLayout();
                linearLayout.addView(createRadioButton(sizeBeans.get(i * 3), i * 3));
                linearLayout.addView(createRadioButton(sizeBeans.get(i * 3 + 1), i * 3 + 1));
                linearLayout.addView(createRadioButton(sizeBeans.get(i * 3 + 2), i * 3 + 2));
                mRadioGroup.addView(linearLayout);
            }

            if (overPlus != 0) {
                LinearLayout lastLayout = createLayout();
                // A weight sum of 3 keeps the one or two buttons in a short last row at one-third
                // width each, lined up with the full rows above.
                lastLayout.setWeightSum(3);
                for (int i = 0; i < overPlus; i++) {
                    lastLayout.addView(createRadioButton(sizeBeans.get(column * 3 + i), column * 3 + i));
                }
                mRadioGroup.addView(lastLayout);
            }
        }
    }


    private LinearLayout createLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setPadding(0, DensityUtil.dip2px(getContext(), 10f), 0, DensityUtil.dip2px(getContext(), 10f));
        return linearLayout;
    }

    private RadioButton createRadioButton(SizeBean sizeBean, int position) {
        RadioButton radioButton = new RadioButton(getContext());
        // Zero width with weight 1 makes the three buttons in a row share its width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        params.setMargins(DensityUtil.dip2px(getContext(), 8f), 0, 0, 0);
        radioButton.setLayoutParams(params);
        radioButton.setTextColor(getResources().getColor(R.color.two_text_color));
        radioButton.setButtonDrawable(R.drawable.my_radiobutton_selector);
        radioButton.setText(sizeBean.getTitle());
        // The id equals the bean's index in the list and is the checkedId that the listener
        // reports.
        radioButton.setId(position);
        radioButton.setTag(sizeBean);
        return radioButton;
    }

    public interface RadioButtonClick {
        void click(SizeBean sizeBean, int id);
    }
}
