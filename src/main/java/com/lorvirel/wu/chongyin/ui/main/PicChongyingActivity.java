/*
 * Works out a print price from the chosen option and two checkboxes, then passes the choice on as
 * an Order. The option buttons are not grouped. Each size button's listener records its index in
 * checkPosition, and setCheckedRadioButton unchecks the rest. radio1 instead opens
 * ZhengjianDialog, which sets zhengjianCheckPosition. The quick and lamination checkboxes
 * recompute the shown price from the same parallel arrays. The next button requires
 * isUserSelected, then reads price, size and name back from the screen into the Order.
 */
package com.lorvirel.wu.chongyin.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.base.BaseTitleActivity;
import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.widget.ZhengjianDialog;

import java.util.Locale;

/**
 * Price form for photo prints. Option 0 (radio1) is an ID photo whose type is picked in
 * ZhengjianDialog; every other option is a print size with its own price.
 */
public class PicChongyingActivity extends BaseTitleActivity {

	/**
	 * The last size button checked, whose label names the order; only size buttons set it.
	 */
	private RadioButton selectButton;
	
	/**
	 * The shown price; the next step parses it back, so it must stay numeric.
	 */
	private TextView money;
	
	private TextView size;
	
	private TextView zhengjian;
	
	private RadioButton radio1;
	
	/**
	 * The document-photo price without the quick option, with zhnegjianMoney2 as the quick price;
	 * lamination never changes either.
	 */
	private static final String zhnegjianMoney = "8";
	
	private static final String zhnegjianMoney2 = "15";
	
	/**
	 * Quick option, which picks moneys2 over moneys.
	 */
	private CheckBox ifQulik;
	
	/**
	 * Lamination option, which adds moneysAdd to size prices only.
	 */
	private CheckBox ifGuosu;
	
	/**
	 * ids, moneys, moneys2, moneysAdd and chicun are parallel: index i of each describes ids[i],
	 * so all must stay 23 long and in the same order. Index 0 is radio1, whose price and size come
	 * from the dialog instead.
	 */
	private int[] ids = {
			R.id.radio1,
			R.id.radio21,
			R.id.radio2, 
			R.id.radio3,
			R.id.radio4,
			R.id.radio5,
			R.id.radio6,
			R.id.radio7,
			R.id.radio8,
			R.id.radio9,
			R.id.radio10,
			R.id.radio22,
			R.id.radio23,
			R.id.radio11,
			R.id.radio12,
			R.id.radio13,
			R.id.radio14,
			R.id.radio15,
			R.id.radio16,
			R.id.radio17,
			R.id.radio18,
			R.id.radio19,
			R.id.radio20
	};
	
	/**
	 * Normal price per option as text, shown unchanged while lamination is off; index 0 is empty
	 * and never parsed.
	 */
	private String[] moneys = {
			"",
			"4",
			"0.8",
			"1",
			"1.2",
			"0.9",
			"1.2",
			"1.2",
			"3",
			"3",
			"8",
			"8",
			"8",
			"10",
			"12",
			"16",
			"15",
			"58",
			"68",
			"98",
			"118",
			"198",
			"238"
	};
	
	/**
	 * Price used while ifQulik is checked; moneys is used otherwise.
	 */
	private String[] moneys2 = {
			"" ,
			"4",
			"1",
			"1.2",
			"1.5",
			"1.1",
			"1.5",
			"1.5",
			"5",
			"5",
			"10",
			"10",
			"10",
			"12",
			"16",
			"18",
			"18",
			"58",
			"68",
			"98",
			"118",
			"198",
			"238"
	};
	
	/**
	 * Added when ifGuosu is checked and then shown with one decimal. For example, index 2 with
	 * ifQulik on gives 1 + 0.2 and shows "1.2".
	 */
	private double[] moneysAdd = {
			0,
			0,
			0.2,
			0.3,
			0.3,
			0.3,
			0.3,
			0.3,
			1,
			0,
			2,
			2,
			2,
			2.5,
			3,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0
	};
	
	
	/**
	 * Print size in mm per option, shown in brackets under the price.
	 */
	private String[] chicun = {
			"",
			"63x89",
			"89x127",
			"102x152",
			"102x152",
			"93x127",
			"112x152",
			"112x152",
			"127x178",
			"127x170",
			"152x216",
			"152x216",
			"152x216",
			"203x254",
			"203x306",
			"203x356",
			"127x356",
			"3050x4050",
			"3550x4550",
			"4050x5050",
			"5050x6100",
			"6100x7600",
			"6100x9150"
	};
	
	/**
	 * names and sizes are parallel and indexed by the position returned from ZhengjianDialog.
	 */
	private String[] names = {"小一寸","一寸","大一寸","二寸","护照/通行证","签证(欧洲，澳洲)","签证(日本)","签证(美国)","回乡证","驾驶证","身份证","居住证"};
	
	/**
	 * For example, position 1 pairs "一寸" with "25x35".
	 */
	private String[] sizes = {
			"22x32",
			"25x35",
			"33x48",
			"35x49",
			"33x48",
			"35x45",
			"45x45",
			"51x51",
			"33x48",
			"22x32",
			"26x32",
			"26x32"
	};
	
	/**
	 * -1 means nothing chosen, 0 means radio1, and above 0 is an index into the size arrays.
	 */
	private int checkPosition = -1;
	
	/**
	 * Stays -1 until a document type is confirmed in the dialog, and is reset when a size option
	 * is chosen.
	 */
	private int zhengjianCheckPosition = -1;
	
	/**
	 * Built anew on each press of the next button and sent in a Bundle under "order".
	 */
	private Order order;
	
	/**
	 * A new dialog is created on every radio1 click.
	 */
	private ZhengjianDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongyin_copy);
		setUpViews();
		setUpDatas();
		setListenner();
	}
	
	@Override
	protected void setUpViews() {
		super.setUpViews();
		money = (TextView) findViewById(R.id.money);
		size = (TextView) findViewById(R.id.size);
		zhengjian = (TextView) findViewById(R.id.zhnegjian);
		ifGuosu = (CheckBox) findViewById(R.id.check1);
		ifQulik = (CheckBox) findViewById(R.id.check2);
		
		// radio1 is ids[0], the one option driven by a click listener rather than a checked-change
		// listener.
		radio1 = (RadioButton) findViewById(ids[0]);
	}
	
	@Override
	protected void setUpDatas() {
		mTitle.setText("照片冲印");
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("下一步");
	}
	
	@Override
	protected void setListenner() {
		// Starts at 1 because radio1 is driven by its click listener, which opens the dialog.
		for(int i = 1; i< ids.length;i++){
			// j fixes this iteration's index for the listener.
			final int j = i;
			RadioButton r = (RadioButton) findViewById(ids[i]);
			r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						// For example, radio3 is index 3, with normal price "1", quick "1.2" and
						// lamination +0.3. With both checkboxes on it shows "1.5" and "(102x152)".
						checkPosition = j;
						selectButton = r;
						if(checkPosition > 0){
							// Choosing a size drops any document type chosen before.
							zhengjianCheckPosition = -1;
							if(ifQulik.isChecked()){
								if(ifGuosu.isChecked()){
									money.setText(String.format(Locale.US, "%.1f", Double.parseDouble(moneys2[j]) + moneysAdd[j]));
								}else{
									money.setText(moneys2[j]);
								}
							}else{
								if(ifGuosu.isChecked()){
									money.setText(String.format(Locale.US, "%.1f", Double.parseDouble(moneys[j]) + moneysAdd[j]));
								}else{
									money.setText(moneys[j]);
								}
							}
							size.setText("(" + chicun[j] + ")");
						}
					}
					// Also runs on uncheck events. Unchecking the others re-enters this listener
					// with isChecked false, which changes no price.
					setCheckedRadioButton();
				}
			});
		}
		
		radio1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before unchecking, so setCheckedRadioButton spares radio1 and unchecks every
				// size button.
				checkPosition = 0;
				setCheckedRadioButton();
				// Placeholder price until a type is confirmed; isUserSelected rejects radio1
				// before then.
				money.setText("0.0");
				size.setText("(*x*)");
				zhengjian.setText("");
				
				// Confirming in the dialog fills only the name, price and size; it never changes
				// checkPosition.
				dialog = new ZhengjianDialog(context);
				dialog.show();
				dialog.setOnClick(new ZhengjianDialog.OnConfirmButtonClick() {
					
					@Override
					public void onConfirmClick(int position) {
						// position indexes names and sizes, so the dialog must list types in the
						// same order.
						zhengjianCheckPosition = position;
						zhengjian.setText(names[position]);
						if(ifQulik.isChecked()){
							money.setText(zhnegjianMoney2);
						}else{
							money.setText(zhnegjianMoney);
						}
						size.setText("(" + sizes[position] + ")");
					}
				});
			}
		});
		ifQulik.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Nothing to reprice until either a size or a document type has been chosen.
				if(checkPosition != -1 || zhengjianCheckPosition != -1){
					if(isChecked){
						// Size prices come from the arrays, while radio1 takes the fixed document
						// price, even before a type is confirmed.
						if(checkPosition != -1 && checkPosition != 0){
							double d = Double.parseDouble(moneys2[checkPosition]);
							if(ifGuosu.isChecked()){
								money.setText(String.format(Locale.US, "%.1f",d + moneysAdd[checkPosition]));
							}else{
								// Shows the double's own text, so a price of "1" appears as "1.0".
								money.setText("" + d);
							}
						}else{
							money.setText(zhnegjianMoney2);
						}
					}else{
						if(checkPosition != -1 && checkPosition != 0){
							double d = Double.parseDouble(moneys[checkPosition]);
							if(ifGuosu.isChecked()){
								money.setText(String.format(Locale.US, "%.1f",d + moneysAdd[checkPosition]));
							}else{
								money.setText("" + d);
							}
						}else{
							money.setText(zhnegjianMoney);
						}
					}
				}
			}
		});
		ifGuosu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(checkPosition != -1 || zhengjianCheckPosition != -1){
					if(isChecked){
						if(checkPosition != -1 && checkPosition != 0){
							if(ifQulik.isChecked()){
								money.setText(String.format(Locale.US, "%.1f",Double.parseDouble(moneys2[checkPosition]) + moneysAdd[checkPosition]));
							}else{
								money.setText(String.format(Locale.US, "%.1f",Double.parseDouble(moneys[checkPosition]) + moneysAdd[checkPosition]));
							}
						}else{
							// Lamination leaves a document price unchanged; only the quick option
							// matters.
							money.setText(ifQulik.isChecked() ? zhnegjianMoney2 : zhnegjianMoney);
						}
					}else{
						if(checkPosition != -1 && checkPosition != 0){
							if(ifQulik.isChecked()){
								// Shows the array text unformatted, e.g. "1.2" for radio3 with
								// quick on.
								money.setText(moneys2[checkPosition]);
							}else{
								money.setText(moneys[checkPosition]);
							}
						}else{
							money.setText(ifQulik.isChecked() ? zhnegjianMoney2 : zhnegjianMoney);
						}
					}
				}
			}
		});
		
		
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!isUserSelected()){
					showToastShort("请选择一个尺寸");
					return;
				}
				order = new Order();
				
				// Parses the displayed price, so money must hold a number whenever isUserSelected
				// passes.
				order.setMoney(Double.parseDouble(money.getText().toString().trim()));
				order.setSize(size.getText().toString().trim());
				// A document order is named by the dialog's choice and passed to setTwoCun(true);
				// a size order is named by its button label.
				if(radio1.isChecked()){
					order.setSelect(zhengjian.getText().toString().trim());
					order.setTwoCun(true);
				}else{
					order.setSelect(selectButton.getText().toString());
					order.setTwoCun(false);
				}

				order.setQulik(ifQulik.isChecked());
				order.setGuosu(ifGuosu.isChecked());
				
				Bundle b = new Bundle();
				b.putSerializable("order", order);
				// Hands the Bundle holding the order to PicChooseActivity.
				startActivity(PicChooseActivity.class, b);
			}
		});
	}
	
	private boolean isUserSelected(){
		// Size buttons are checked first, and any checked one is enough.
		for(int i=1;i<ids.length;i++){
			RadioButton r = (RadioButton) findViewById(ids[i]);
			if(r.isChecked()){
				return true;
			}
		}
		if(radio1.isChecked()){
			// radio1 only counts once the dialog has filled in a document name.
			if(!TextUtils.isEmpty(zhengjian.getText().toString().trim())){
				return true;
			}
		}
		return false;
	}
	
	// the radio buttons are not in one group, so uncheck all but the selected one by hand
	private void setCheckedRadioButton(){
		// Index 0 is radio1, so choosing any size also unchecks radio1, while checkPosition -1
		// would uncheck every button.
		for(int i=0;i<ids.length;i++){
			RadioButton r = (RadioButton) findViewById(ids[i]);
			if(i != checkPosition){
				r.setChecked(false);
			}
		}
	}
}
