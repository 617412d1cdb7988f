/*
 * Shows a filter screen whose choices are kept in one FiltrateSelect: a category list plus ids and
 * names for brand, motorcycle type, series, displacement and year. Each row opens a picker
 * activity with request code 100 and a "state" extra from 1 to 6. onActivityResult routes the
 * returned result codes 100 to 600 back into that object and into the row labels. Reset rebuilds
 * the defaults, and confirm returns the object as "filtrateselects" with RESULT_OK. onDestroy
 * saves the selection through MainManager, and onCreate restores it in two steps.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.app.bean.FiltrateSelect;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Filtrates2Activity extends FragmentActivity {
	// 品类
	private LinearLayout parts_type;
	// 品牌
	private LinearLayout brand_type;
	// 车型
	private LinearLayout motorcycle_type;
	// 车系
	private LinearLayout vehicle_tie;
	// 排量
	private LinearLayout displacement;
	// 年份
	private LinearLayout year;

	private LinearLayout motorcycle_layout;

	private TextView parts_type_name;
	private TextView brand_type_name;
	private TextView motorcycle_type_name;
	private TextView vehicle_tie_name;
	private TextView displacement_name;
	private TextView year_name;

	private Button reset, confirm;

	private Filtrates2Activity mContext;
	/**
	 * Launch mode from the intent: 0 shows motorcycle_layout only when ismoto is 0 and the stored
	 * istype is 2, 1 always shows it, and 2 hides it; any other value leaves the layout as
	 * inflated.
	 */
	private int type;

	/**
	 * Category group last chosen, shared through MainManager: 2 shows the motorcycle rows, 1 hides
	 * them, and reset stores 0.
	 */
	private int istype = 0;
	private FiltrateSelect filtrateselect;

	private LinearLayout finils_layout;

	private int ismoto;

	private String shareid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtrates2);
		mContext = this;
		WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Stretches the window to the size stored in MyApplication rather than the theme's default
		// size.
		p.width = MyApplication.width;
		p.height = MyApplication.height;
		getWindow().setAttributes(p);
		shareid = getIntent().getStringExtra("shareid");
		type = getIntent().getIntExtra("type", 0);
		filtrateselect = new FiltrateSelect();
		parts_type = (LinearLayout) findViewById(R.id.parts_type);// 品类
		brand_type = (LinearLayout) findViewById(R.id.brand_type);// 品牌
		motorcycle_type = (LinearLayout) findViewById(R.id.motorcycle_type);// 车型
		vehicle_tie = (LinearLayout) findViewById(R.id.vehicle_tie);// 车系
		displacement = (LinearLayout) findViewById(R.id.displacement);// 排量
		year = (LinearLayout) findViewById(R.id.year);// 年份
		parts_type_name = (TextView) findViewById(R.id.parts_type_name);// 品类
		brand_type_name = (TextView) findViewById(R.id.brand_type_name);// 品牌
		motorcycle_layout = (LinearLayout) findViewById(R.id.motorcycle_layout);
		motorcycle_type_name = (TextView) findViewById(R.id.motorcycle_type_name);// 车型
		vehicle_tie_name = (TextView) findViewById(R.id.vehicle_tie_name);// 车系
		displacement_name = (TextView) findViewById(R.id.displacement_name);// 排量
		year_name = (TextView) findViewById(R.id.year_name);// 年份
		reset = (Button) findViewById(R.id.reset);
		confirm = (Button) findViewById(R.id.confirm);
		ismoto = getIntent().getIntExtra("ismoto", 0);
		finils_layout = (LinearLayout) findViewById(R.id.finils_layout);
		istype = MainManager.getInstance(this).getIstype();
		if (type == 0) {
			if (ismoto == 0 && istype == 2) {
				motorcycle_layout.setVisibility(View.VISIBLE);
			} else {
				motorcycle_layout.setVisibility(View.GONE);
			}

		} else if (type == 1) {
			motorcycle_layout.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			motorcycle_layout.setVisibility(View.GONE);
		}
		parts_type.setOnClickListener(new onAllClickListener());
		brand_type.setOnClickListener(new onAllClickListener());
		motorcycle_type.setOnClickListener(new onAllClickListener());
		vehicle_tie.setOnClickListener(new onAllClickListener());
		displacement.setOnClickListener(new onAllClickListener());
		year.setOnClickListener(new onAllClickListener());
		reset.setOnClickListener(new onAllClickListener());
		confirm.setOnClickListener(new onAllClickListener());
		finils_layout.setOnClickListener(new onAllClickListener());
		// The order matters: setfiltrateselects may replace filtrateselect with a newly parsed
		// object, so the saved list must be attached afterwards or it would be lost.
		setfiltrateselects(MainManager.getInstance(this).getFiltrateSelect());
		setfiltrateselectlists();
	}

	/**
	 * One listener serves every view and dispatches on the view id; every picker is started with
	 * request code 100, and the result code it returns tells onActivityResult which field to fill.
	 */
	class onAllClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.finils_layout:

				Filtrates2Activity.this.finish();

				break;
			case R.id.parts_type:
				MobclickAgent.onEvent(mContext, "filter_kind");
				Intent intent1 = new Intent(mContext,
						FiltrateOtherActivity.class);
				intent1.putExtra("state", 1);
				intent1.putExtra("shareid", shareid);
				intent1.putExtra("type", type);
				mContext.startActivityForResult(intent1, 100);
				break;
			case R.id.brand_type:
				MobclickAgent.onEvent(mContext, "filter_brand");
				Intent intent = new Intent(mContext,
						FiltrateOtherActivity.class);
				// The list is built in onActivityResult: index 0 is a header map, index 1 the
				// first-level category and index 2 an optional second level. The deepest one
				// supplies sKindid, e.g. with size 3 index 2's kindid and with size 2 index 1's;
				// with size 1 the loop never matches and no sKindid is sent.
				if (filtrateselect.getList() != null) {
					if (filtrateselect.getList().size() != 0) {
						for (int i = 0; i < filtrateselect.getList().size(); i++) {
							if (filtrateselect.getList().size() > 2) {
								if (i == 2) {
									intent.putExtra(
											"sKindid",
											filtrateselect.getList().get(i)
													.get("kindid"));
								}
							} else {
								if (i == 1) {
									intent.putExtra(
											"sKindid",
											filtrateselect.getList().get(i)
													.get("kindid"));
								}
							}
						}
					} else {
						// With an empty list, shareid is used instead, but only for type 0 with
						// ismoto 1 or for type 2; a null list sends no sKindid at all.
						if (type == 0) {
							if (ismoto == 1) {
								intent.putExtra("sKindid", shareid);
							}
						} else if (type == 2) {
							intent.putExtra("sKindid", shareid);
						}
					}

				}
				intent.putExtra("state", 2);
				intent.putExtra("type", type);
				mContext.startActivityForResult(intent, 100);
				

				break;
			case R.id.motorcycle_type:
				MobclickAgent.onEvent(mContext, "filter_type");
				Intent intent11 = new Intent(mContext,
						FiltrateMotorcycleActivity.class);

				intent11.putExtra("state", 3);
				mContext.startActivityForResult(intent11, 100);

				break;
			case R.id.vehicle_tie:
				MobclickAgent.onEvent(mContext, "filter_line");
				Intent intent111 = new Intent(mContext,
						FiltrateOtherActivity.class);
				intent111.putExtra("state", 4);
				// The pickers cascade: series is keyed by the chosen motorcycle type, displacement
				// adds the series id, and year adds the displacement id, so later rows depend on
				// earlier picks.
				intent111.putExtra("brandid",
						filtrateselect.getMotorcycle_typeid());
				mContext.startActivityForResult(intent111, 100);
				break;
			case R.id.displacement:
				MobclickAgent.onEvent(mContext, "filter_out");
				Intent intents = new Intent(mContext,
						FiltrateOtherActivity.class);
				intents.putExtra("state", 5);
				intents.putExtra("brandid",
						filtrateselect.getMotorcycle_typeid());
				intents.putExtra("mrandid", filtrateselect.getVehicle_tieid());
				mContext.startActivityForResult(intents, 100);
				break;
			case R.id.year:
				MobclickAgent.onEvent(mContext, "filter_year");
				Intent intents2 = new Intent(mContext,
						FiltrateOtherActivity.class);
				intents2.putExtra("state", 6);
				intents2.putExtra("brandid",
						filtrateselect.getMotorcycle_typeid());
				intents2.putExtra("mrandid", filtrateselect.getVehicle_tieid());
				intents2.putExtra("outid", filtrateselect.getDisplacementid());
				mContext.startActivityForResult(intents2, 100);

				break;
			case R.id.reset:
				// This first sets the visibility from ismoto and type; for type 2 it is hidden
				// again below.
				if (ismoto == 0&&type!=0) {
					motorcycle_layout.setVisibility(View.VISIBLE);
				} else {
					motorcycle_layout.setVisibility(View.GONE);
				}
				MainManager.getInstance(Filtrates2Activity.this).setIstype(0);
				filtrateselect = new FiltrateSelect();
				if (type == 2) {
					// Type 2 gets an empty list rather than null, so the brand row then falls into
					// the empty-list branch and sends shareid as sKindid.
					filtrateselect.setList(new ArrayList<LinkedHashMap<String, String>>());
					motorcycle_layout.setVisibility(View.GONE);
				}
				parts_type_name.setText("所有品类");
				brand_type_name.setText("所有品牌");
				motorcycle_type_name.setText("所有车型");
				vehicle_tie_name.setText("所有车系");
				displacement_name.setText("所有排量");
				year_name.setText("所有年份");
				parts_type_name.setTextColor(mContext.getResources().getColor(
						R.color.FiltrateName));
				brand_type_name.setTextColor(mContext.getResources().getColor(
						R.color.FiltrateName));
				motorcycle_type_name.setTextColor(mContext.getResources()
						.getColor(R.color.FiltrateName));
				vehicle_tie_name.setTextColor(mContext.getResources().getColor(
						R.color.FiltrateName));
				displacement_name.setTextColor(mContext.getResources().getColor(
						R.color.FiltrateName));
				year_name.setTextColor(mContext.getResources().getColor(
						R.color.FiltrateName));

				break;
			case R.id.confirm:
				MobclickAgent.onEvent(mContext, "filter_confirm");
				Intent it = new Intent();
				it.putExtra("filtrateselects", filtrateselect);

				Filtrates2Activity.this.setResult(RESULT_OK, it);
				Filtrates2Activity.this.finish();
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == 100) {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				// A missing "istype" counts as 1. For ismoto 1 the header kind is blanked and the
				// motorcycle rows are hidden, whatever istype says.
				istype = data.getIntExtra("istype", 1);
				if (istype == 2) {
					motorcycle_layout.setVisibility(View.VISIBLE);
					map.put("kind", "事故件");
				} else if (istype == 1) {
					map.put("kind", "通用件");
					motorcycle_layout.setVisibility(View.GONE);
				}
				if (ismoto == 1) {
					map.put("kind", "");
					motorcycle_layout.setVisibility(View.GONE);
				}
				ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
				MainManager.getInstance(Filtrates2Activity.this).setIstype(
						istype);
				list.add(map);
				String ids, names;
				ids = data.getStringExtra("id");
				names = data.getStringExtra("name");
				// The id and name extras are '|'-separated and read pairwise, so names must have
				// at least as many parts as ids. Example: ids "12|34", names "A|B" gives the list
				// [header, {12, A}, {34, B}] and the label "A  B"; a single part gives [header,
				// {12, A}] and the label "A".
				String[] idS = ids.split("\\|");
				String[] nameS = names.split("\\|");
				for (int i = 0; i < idS.length; i++) {
					LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
					if (i == 1) {
						maps.put("kindid", idS[1]);
						maps.put("kind", nameS[1]);
						list.add(maps);
						filtrateselect.setList(list);
						parts_type_name.setText(nameS[0] + "  " + nameS[1]);
					} else {
						maps.put("kindid", idS[0]);
						maps.put("kind", nameS[0]);
						list.add(maps);
						parts_type_name.setText(nameS[0]);
						filtrateselect.setList(list);
					}
				}
				parts_type_name.setTextColor(mContext.getResources().getColor(
						R.color.OrangeRed));
			} else if (resultCode == 200) {
				setViewData(data.getStringExtra("id"),
						data.getStringExtra("name"), 2);

			} else if (resultCode == 300) {

				setViewData(data.getStringExtra("id"),
						data.getStringExtra("name"), 3);

			} else if (resultCode == 400) {

				setViewData(data.getStringExtra("id"),
						data.getStringExtra("name"), 4);

			} else if (resultCode == 500) {

				setViewData(data.getStringExtra("id"),
						data.getStringExtra("name"), 5);

			} else if (resultCode == 600) {
				setViewData(data.getStringExtra("id"),
						data.getStringExtra("name"), 6);
			}

		}
	}

	/**
	 * Stores the id and name for the field chosen by i (2 brand, 3 motorcycle type, 4 series, 5
	 * displacement, 6 year) and shows the name in the highlight colour; any other i changes
	 * nothing.
	 */
	public void setViewData(String kindid, String Kind, int i) {
		if (i == 2) {

			filtrateselect.setBrand_typeid(kindid);
			filtrateselect.setBrand_typename(Kind);

			brand_type_name.setText(Kind);
			brand_type_name.setTextColor(mContext.getResources().getColor(
					R.color.OrangeRed));
		}

		if (i == 3) {
			filtrateselect.setMotorcycle_typeid(kindid);
			filtrateselect.setMotorcycle_typename(Kind);
			motorcycle_type_name.setText(Kind);
			motorcycle_type_name.setTextColor(mContext.getResources().getColor(
					R.color.OrangeRed));
		}

		if (i == 4) {
			filtrateselect.setVehicle_tieid(kindid);
			filtrateselect.setVehicle_tiename(Kind);

			vehicle_tie_name.setText(Kind);
			vehicle_tie_name.setTextColor(mContext.getResources().getColor(
					R.color.OrangeRed));
		}
		if (i == 5) {
			filtrateselect.setDisplacementid(kindid);
			filtrateselect.setDisplacementname(Kind);

			displacement_name.setText(filtrateselect.getDisplacementname());
			displacement_name.setTextColor(mContext.getResources().getColor(
					R.color.OrangeRed));
		}
		if (i == 6) {
			filtrateselect.setYearid(kindid);
			filtrateselect.setYearname(Kind);
			year_name.setText(Kind);
			year_name.setTextColor(mContext.getResources().getColor(
					R.color.OrangeRed));
		}

	}

	@Override
	protected void onDestroy() {
		// Saved as the object's toString text, which setfiltrateselects later parses with
		// StringUtil.fromJson. The list is saved separately, and an empty list is stored in place
		// of null.
		MainManager.getInstance(this).setFiltrateSelect(filtrateselect.toString());
		if (filtrateselect.getList() != null) {
			MainManager.getInstance(this).setFiltrateSelectlist(
					filtrateselect.getList());
		} else {
			MainManager.getInstance(this).setFiltrateSelectlist(
					new ArrayList<LinkedHashMap<String, String>>());
		}
		
		super.onDestroy();
	
	}

	/**
	 * An empty string means nothing was saved and the fresh object from onCreate is kept. Before
	 * parsing, every "/" becomes "!&" and all spaces are removed; each stored name is shown
	 * through StringUtil.Stringchange, and null names leave their default label.
	 */
	public void setfiltrateselects(String string) {
		if (!string.equals("")) {
			string = string.replaceAll("/", "!&");
			string = string.replaceAll(" ", "");
			filtrateselect = StringUtil.fromJson(string, FiltrateSelect.class);
			if (filtrateselect.getBrand_typename() != null) {
				brand_type_name.setText(StringUtil.Stringchange(filtrateselect
						.getBrand_typename()));
				brand_type_name.setTextColor(mContext.getResources().getColor(
						R.color.OrangeRed));

			}
			if (filtrateselect.getMotorcycle_typename() != null) {
				motorcycle_type_name.setText(StringUtil
						.Stringchange(filtrateselect
								.getMotorcycle_typename()));
				motorcycle_type_name.setTextColor(mContext.getResources()
						.getColor(R.color.OrangeRed));
			}
			if (filtrateselect.getVehicle_tiename() != null) {
				vehicle_tie_name.setText(StringUtil.Stringchange(filtrateselect
						.getVehicle_tiename()));
				vehicle_tie_name.setTextColor(mContext.getResources().getColor(
						R.color.OrangeRed));
			}
			if (filtrateselect.getDisplacementname() != null) {
				displacement_name.setText(StringUtil
						.Stringchange(filtrateselect.getDisplacementname()));
				displacement_name.setTextColor(mContext.getResources()
						.getColor(R.color.OrangeRed));
			}
			if (filtrateselect.getYearname() != null) {
				year_name.setText(StringUtil.Stringchange(filtrateselect
						.getYearname()));
				year_name.setTextColor(mContext.getResources().getColor(
						R.color.OrangeRed));
			}

		}
	}

	/**
	 * Rebuilds only the category label: with size 2 it shows index 1's kind, and with size 3 or
	 * more it shows index 1 and index 2 joined by two spaces. The header at index 0 is never
	 * displayed.
	 */
	public void setfiltrateselectlists() {
		filtrateselect.setList(MainManager.getInstance(this).getFiltrateSelectlist());
		if (filtrateselect.getList() != null) {
			for (int i = 0; i < filtrateselect.getList().size(); i++) {

				if (i == 2) {
					parts_type_name.setText(StringUtil.Stringchange(filtrateselect.getList().get(1).get("kind")
							+ "  "+ filtrateselect.getList().get(2).get("kind")));
					parts_type_name.setTextColor(mContext.getResources()
							.getColor(R.color.OrangeRed));
				} else if (i == 1) {
					parts_type_name.setText(StringUtil.Stringchange(filtrateselect.getList().get(i)
							.get("kind")));
					parts_type_name.setTextColor(mContext.getResources()
							.getColor(R.color.OrangeRed));
				}
			}
		}
	}
}
