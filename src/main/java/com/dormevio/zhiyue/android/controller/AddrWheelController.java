/*
 * Shows a bottom popup with three linked wheels for picking a province, city and area, and passes
 * the picked objects to an OnAddrSelectListener when OK is tapped. showPop inflates the layout,
 * then initContentView wires the wheels and starts loading provinces. Loading runs as a callback
 * chain through ServiceAccountAsync: initProvinceDatas, then updateCities, then updateArea. Each
 * step fills the next wheel, centres it and records the matching object in the mCurrent*Data
 * fields, which OK reads. Wheel changes and scroll ends fetch the lists again, from the province
 * list down, to turn each wheel's index back into an object; the scrolling flag holds off change
 * handling while a wheel is still moving.
 */
package com.dormevio.zhiyue.android.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask.Callback;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class AddrWheelController implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * Any of the three arguments can be null, because updateCities and updateArea reset these
	 * fields before looking up a new selection, and a failed or empty list leaves them unset.
	 */
	public interface OnAddrSelectListener {
		public abstract void onAddrSelect(IdNameMeta provice, IdNameMeta city, IdNameMeta area);
	}

	private Context context;
	private View root;
	private PopupWindow popupWindow;
	private String mCurrentAreaName = "";
	private WheelView wheelProvince;
	private WheelView wheelCity;
	private WheelView wheelArea;

	/**
	 * The selection handed to the listener on OK. It is rebuilt by the lookup chains below and
	 * stays null until a lookup succeeds.
	 */
	private IdNameMeta mCurrentProviceData = null;
	private IdNameMeta mCurrentCityData = null;
	private IdNameMeta mCurrentAreaData = null;
	private String mCurrentProviceName;
	private String mCurrentCityName;

	private OnAddrSelectListener onAddrSelectListener;
	/**
	 * True from onScrollingStarted to onScrollingFinished. onChanged skips its fetch while it is
	 * set, so a fling resolves the selection once, when the wheel stops, rather than on every item
	 * it passes.
	 */
	private boolean scrolling;
	private final ZhiyueApplication application;
	private final ServiceAccountAsync task;

	/**
	 * The context is cast to Activity both here and in showPop, so it must be an Activity. One
	 * ServiceAccountAsync instance serves every fetch this controller makes.
	 */
	public AddrWheelController(Context context, View root) {
		super();
		this.context = context;
		this.application = (ZhiyueApplication) ((Activity) context).getApplication();
		this.root = root;
		task = new ServiceAccountAsync(application);
	}

    public void showPop() {
        
	    View contentView = LayoutInflater.from(context).inflate(R.layout.pop_addr_wheel, null);
	    // A new popup is built on each call. The last argument makes it focusable, and its width
	    // spans the screen while its height wraps the wheels.
	    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	    initContentView(contentView);
	    popupWindow.setTouchable(true);
	    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	    popupWindow.setAnimationStyle(R.style.popupwindow_animation2);

	    // dim the activity window behind the popup
	    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    // Alpha 0.7 fades the whole activity window while the popup is open. The dismiss listener
	    // sets it back to 1 on either button or on any other dismissal.
	    WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
	    params.alpha = 0.7f;
	    ((Activity) context).getWindow().setAttributes(params);
	    
	    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            public void onDismiss() {  
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(params);
            }  
        });  
	    
	    // The popup is placed at the bottom centre of the window that holds root, with no offset.
	    popupWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
 
    private void initContentView(View view){
        TextView btnCancel = (TextView)view.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView)view.findViewById(R.id.btn_ok);
        
        wheelProvince = (WheelView) view.findViewById(R.id.wheel_province);
        wheelCity = (WheelView) view.findViewById(R.id.wheel_city);
        wheelArea = (WheelView) view.findViewById(R.id.wheel_area);
        setWheelBackground(wheelProvince);
        setWheelBackground(wheelCity);
        setWheelBackground(wheelArea);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        
    	// Each wheel gets an empty adapter before any data arrives, so the wheels have an adapter
    	// even if a fetch fails or has not yet returned.
    	wheelProvince.setViewAdapter(new ListWheelAdpter(context, new ArrayList<IdNameMeta>()));
    	wheelCity.setViewAdapter(new ListWheelAdpter(context, new ArrayList<IdNameMeta>()));
    	wheelArea.setViewAdapter(new ListWheelAdpter(context, new ArrayList<IdNameMeta>()));

        // The province load starts before the change and scroll listeners are attached, and the
        // wheels are then limited to five visible rows each.
        initProvinceDatas();
        wheelProvince.addChangingListener(this);
        wheelCity.addChangingListener(this);
        wheelArea.addChangingListener(this);
        wheelProvince.addScrollingListener(this);
        wheelCity.addScrollingListener(this);
        wheelArea.addScrollingListener(this);
        wheelProvince.setVisibleItems(5);
        wheelCity.setVisibleItems(5);
        wheelArea.setVisibleItems(5);
    }
    
    private void setWheelBackground(WheelView wheelView){
        wheelView.setWheelBackground(R.drawable.wheel_bg_holo);  
        wheelView.setWheelForeground(R.drawable.wheel_val_holo);  
        // The shadow fades from opaque white through half-transparent white to fully transparent
        // white.
        wheelView.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
    }
    
	@Override
	public void onClick(View view) {
	    NBSEventTraceEngine.onClickEventEnter(view, this);
	    switch (view.getId()) {
	    case R.id.btn_ok:
	        if(onAddrSelectListener != null){
	            onAddrSelectListener.onAddrSelect(mCurrentProviceData, mCurrentCityData, mCurrentAreaData);
	        }
	        popupWindow.dismiss();
	        break;
	    case R.id.btn_cancel:
            popupWindow.dismiss();
	        break;
	    }
	    NBSEventTraceEngine.onClickEventExit();
	}

	public void setOnAddrSelectListener(OnAddrSelectListener onAddrSelectListener) {
		this.onAddrSelectListener = onAddrSelectListener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wheelProvince) {
			if (!scrolling) {
				task.getProvinceList(new Callback<ArrayList<IdNameMeta>>() {
					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception ex, ArrayList<IdNameMeta> provinceData, int totalCount) {
						updateCities(provinceData);
					}

				});
			}
		} else if (wheel == wheelCity) {
			if (!scrolling) {
				task.getProvinceList(new Callback<ArrayList<IdNameMeta>>() {
					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception ex, ArrayList<IdNameMeta> provinceData, int totalCount) {
						// If the list is missing or the province index falls outside it, the
						// handler returns quietly and leaves the city and area wheels unchanged.
						if (provinceData == null || provinceData.size() <= wheelProvince.getCurrentItem())
							return;

						IdNameMeta currentProvince = provinceData.get(wheelProvince.getCurrentItem());

						if (currentProvince == null)
							return;
						String currentProvinceId = currentProvince.getId();

						task.getCityList(currentProvinceId, new Callback<ArrayList<IdNameMeta>>() {

							@Override
							public void onBegin() {

							}

							@Override
							public void handle(Exception ex, ArrayList<IdNameMeta> cityDatas, int totalCount) {
								updateArea(cityDatas);
							}

						});

					}

				});
			}
		} else if (wheel == wheelArea) {
			if (!scrolling) {
				task.getProvinceList(new Callback<ArrayList<IdNameMeta>>() {
					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception ex, ArrayList<IdNameMeta> provinceData, int totalCount) {
						// The area is cleared first, so any failed step below leaves it null
						// rather than pointing at an area from an earlier city.
						mCurrentAreaData = null;
						if (provinceData == null || provinceData.size() <= wheelProvince.getCurrentItem())
							return;

						IdNameMeta currentProvince = provinceData.get(wheelProvince.getCurrentItem());

						if (currentProvince == null)
							return;
						String currentProvinceId = currentProvince.getId();

						task.getCityList(currentProvinceId, new Callback<ArrayList<IdNameMeta>>() {

							@Override
							public void onBegin() {

							}

							@Override
							public void handle(Exception ex, ArrayList<IdNameMeta> cityDatas, int totalCount) {

								// The city is read at the city wheel's current index and the area
								// at the area wheel's. This only matches the wheels if the lists
								// come back in the same order as when the wheels were filled.
								if (cityDatas == null || cityDatas.size() <= wheelCity.getCurrentItem())
									return;

								IdNameMeta currentCity = cityDatas.get(wheelCity.getCurrentItem());

								if (currentCity == null)
									return;
								String currentCityId = currentCity.getId();

								task.getAreaList(currentCityId, new Callback<ArrayList<IdNameMeta>>() {

									@Override
									public void onBegin() {

									}

									@Override
									public void handle(Exception ex, ArrayList<IdNameMeta> areaDatas, int totalCount) {
										if (areaDatas == null || areaDatas.size() <= wheelArea.getCurrentItem())
											return;

										IdNameMeta currentArea = areaDatas.get(wheelArea.getCurrentItem());

										if (currentArea == null)
											return;
										mCurrentAreaData = currentArea;
									}

								});

							}

						});

					}

				});
			}
		}
	}

	/**
	 * Clears the city and area, takes the city at the city wheel's current index, then loads that
	 * city's areas into the area wheel. If the index is out of range or the entry is null, both
	 * stay null and no area fetch is made.
	 */
	private void updateArea(ArrayList<IdNameMeta> cityDatas) {
		mCurrentAreaData = null;
		mCurrentCityData = null;

		IdNameMeta cityData = null;
		if (cityDatas != null && wheelCity.getCurrentItem() < cityDatas.size()) {
			cityData = cityDatas.get(wheelCity.getCurrentItem());
		}
		if (cityData == null) {
			return;
		}

		mCurrentCityData = cityData;

		String cityDataId = cityData.getId();

		task.getAreaList(cityDataId, new Callback<ArrayList<IdNameMeta>>() {

			@Override
			public void onBegin() {

			}

			@Override
			public void handle(Exception ex, ArrayList<IdNameMeta> areaDatas, int totalCount) {
				// A failed or null fetch is treated as an empty list, so the wheel empties instead
				// of keeping entries from the previous city.
				if (ex != null || areaDatas == null) {
					areaDatas = new ArrayList<IdNameMeta>();
				}
				wheelArea.setViewAdapter(new ListWheelAdpter(context, areaDatas));
				// The middle entry is selected: with 5 areas the index is 5/2 = 2. With 0 areas
				// the index is 0 and the area stays null.
				wheelArea.setCurrentItem(areaDatas.size() / 2);
				if (areaDatas.size() > 0)
					mCurrentAreaData = areaDatas.get(areaDatas.size() / 2);
				else
					mCurrentAreaData = null;
			}

		});

	}

	/**
	 * Clears all three selections, then takes the province at the province wheel's current index.
	 * It loads that province's cities into the city wheel and passes the same list on to
	 * updateArea.
	 */
	private void updateCities(ArrayList<IdNameMeta> provinceDatas) {
		mCurrentProviceData = null;
		mCurrentCityData = null;
		mCurrentAreaData = null;
		IdNameMeta provinceData = null;
		if (provinceDatas != null && wheelProvince.getCurrentItem() < provinceDatas.size()) {
			provinceData = provinceDatas.get(wheelProvince.getCurrentItem());
		}
		if (provinceData == null) {
			return;
		}
		mCurrentProviceData = provinceData;
		String provinceDataId = provinceData.getId();
		task.getCityList(provinceDataId, new Callback<ArrayList<IdNameMeta>>() {

			@Override
			public void onBegin() {

			}

			@Override
			public void handle(Exception ex, ArrayList<IdNameMeta> cityDatas, int totalCount) {
				if (ex != null || cityDatas == null) {
					cityDatas = new ArrayList<IdNameMeta>();
				}
				wheelCity.setViewAdapter(new ListWheelAdpter(context, cityDatas));
				// The index must be set before updateArea runs, because updateArea reads the city
				// wheel's current item. With 7 cities this gives 7/2 = 3, the fourth city.
				wheelCity.setCurrentItem(cityDatas.size() / 2);
				updateArea(cityDatas);
			}

		});
	}

	private void initProvinceDatas() {

		// Fills the province wheel, centres it (with 34 provinces the index is 17) and starts the
		// city and area cascade from there.
		task.getProvinceList(new Callback<ArrayList<IdNameMeta>>() {

			@Override
			public void onBegin() {

			}

			@Override
			public void handle(Exception ex, ArrayList<IdNameMeta> provinceData, int totalCount) {
				if (ex != null || provinceData == null) {
					provinceData = new ArrayList<IdNameMeta>();
				}

				wheelProvince.setViewAdapter(new ListWheelAdpter(context, provinceData));
				wheelProvince.setCurrentItem(provinceData.size() / 2);
				updateCities(provinceData);

			}

		});

	}

	/**
	 * Shows each IdNameMeta by its name, in the tv_wheel_name view of layout_wheel_text. No
	 * empty-item resource is given.
	 */
	class ListWheelAdpter extends AbstractWheelTextAdapter {

		private ArrayList<IdNameMeta> datas;

		protected ListWheelAdpter(Context context, ArrayList<IdNameMeta> datas) {
			super(context, R.layout.layout_wheel_text, NO_RESOURCE);
			this.datas = datas;
			setItemTextResource(R.id.tv_wheel_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected CharSequence getItemText(int index) {
			String name = null;
			// An index outside the list, a null list or a null entry yields null text rather than
			// throwing.
			if (datas != null && index >= 0 && index < datas.size()) {
				IdNameMeta data = datas.get(index);

				if (data != null) {
					name = data.getName();
				}
			}
			return name;
		}

		@Override
		public int getItemsCount() {
			// A null list counts as zero items, so the wheel shows nothing.
			return datas == null ? 0 : datas.size();
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		// Any of the three wheels sets the shared flag. The flag is not tracked per wheel.
		scrolling = true;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The flag is cleared before the handling below, which runs without checking it. This
		// catches changes onChanged skipped during the scroll.
		scrolling = false;

		// These branches match onChanged's province, city and area branches, so each stop of a
		// wheel resolves its own level and the levels beneath it.
		if (wheel == wheelProvince) {
			task.getProvinceList(new Callback<ArrayList<IdNameMeta>>() {

				@Override
				public void onBegin() {

				}

				@Override
				public void handle(Exception ex, ArrayList<IdNameMeta> provinceData, int totalCount) {

					updateCities(provinceData);

				}

			});
		} else if (wheel == wheelCity) {
			task.getProvinceList(new Callback<ArrayList<IdNameMeta>>() {

				@Override
				public void onBegin() {

				}

				@Override
				public void handle(Exception ex, ArrayList<IdNameMeta> provinceData, int totalCount) {
					if (provinceData == null || provinceData.size() <= wheelProvince.getCurrentItem())
						return;

					IdNameMeta currentProvince = provinceData.get(wheelProvince.getCurrentItem());

					if (currentProvince == null)
						return;

					String currentProvinceId = currentProvince.getId();

					task.getCityList(currentProvinceId, new Callback<ArrayList<IdNameMeta>>() {

						@Override
						public void onBegin() {

						}

						@Override
						public void handle(Exception ex, ArrayList<IdNameMeta> cityDatas, int totalCount) {
							updateArea(cityDatas);
						}

					});

				}

			});
		} else if (wheel == wheelArea) {
			task.getProvinceList(new Callback<ArrayList<IdNameMeta>>() {

				@Override
				public void onBegin() {

				}

				@Override
				public void handle(Exception ex, ArrayList<IdNameMeta> provinceData, int totalCount) {
					// As in onChanged, the area is cleared first, so any early return leaves it
					// null.
					mCurrentAreaData = null;
					if (provinceData == null || provinceData.size() <= wheelProvince.getCurrentItem())
						return;

					IdNameMeta currentProvince = provinceData.get(wheelProvince.getCurrentItem());

					if (currentProvince == null)
						return;
					String currentProvinceId = currentProvince.getId();

					task.getCityList(currentProvinceId, new Callback<ArrayList<IdNameMeta>>() {

						@Override
						public void onBegin() {

						}

						@Override
						public void handle(Exception ex, ArrayList<IdNameMeta> cityDatas, int totalCount) {

							if (cityDatas == null || cityDatas.size() <= wheelCity.getCurrentItem())
								return;

							IdNameMeta currentCity = cityDatas.get(wheelCity.getCurrentItem());

							if (currentCity == null)
								return;
							String currentCityId = currentCity.getId();

							task.getAreaList(currentCityId, new Callback<ArrayList<IdNameMeta>>() {

								@Override
								public void onBegin() {

								}

								@Override
								public void handle(Exception ex, ArrayList<IdNameMeta> areaDatas, int totalCount) {
									// The area wheel's current index is checked against the
									// freshly fetched list, and an out-of-range index leaves the
									// area null.
									if (areaDatas == null || areaDatas.size() <= wheelArea.getCurrentItem())
										return;

									IdNameMeta currentArea = areaDatas.get(wheelArea.getCurrentItem());

									if (currentArea == null)
										return;
									mCurrentAreaData = currentArea;
								}

							});

						}

					});

				}

			});
		}
	}

}
