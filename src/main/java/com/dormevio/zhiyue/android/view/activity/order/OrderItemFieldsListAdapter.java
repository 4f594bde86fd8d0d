/*
 * Lays out order fields two per row, each with a checkbox, and keeps the names of the chosen
 * fields in selectedFields for getSelectedFields. initSelectfields rebuilds selectedFields from
 * checkedFields on construction and on every setList. getView asks getItem for a FieldsItem
 * pairing entries 2n and 2n+1 and hands it to ViewHolder.setData, which binds each half and
 * changes selectedFields on clicks. Fields marked fixed are drawn checked and disabled and are
 * added to the selection.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 以两列复选框显示订单字段
 */
public class OrderItemFieldsListAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements must be OrderFieldMeta, since getItem casts each one.
	 */
	private List fieldsList;
	private List<OrderFieldMeta> checkedFields;
	// 选中的字段
	private ArrayList<String> selectedFields;

	private LayoutInflater layoutInflater;

	/**
	 * Replaces both lists and drops any clicks made so far, because selectedFields is rebuilt from
	 * the new checkedFields.
	 */
	public void setList(List l, List<OrderFieldMeta> list) {
		fieldsList = l;
		checkedFields = list;
		initSelectfields();
		notifyDataSetChanged();
	}

	public OrderItemFieldsListAdapter(List list, List<OrderFieldMeta> checkedFields, LayoutInflater layoutInflater) {
		this.fieldsList = list;
		this.checkedFields = checkedFields;
		this.layoutInflater = layoutInflater;
		initSelectfields();
	}

	@Override
	public int getCount() {
		// Each row holds two fields, rounding up, e.g. 5 fields give 3 rows and 0 fields give 0.
		return (fieldsList.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		OrderFieldMeta leftMeta = (OrderFieldMeta) fieldsList.get(2 * position);
		// 字段数为奇数时最后一行没有右侧字段
		OrderFieldMeta rightMeta = 2 * position + 1 < fieldsList.size() ? (OrderFieldMeta) fieldsList.get(2 * position + 1) : null;
		// A new pair is built on every call, so getView allocates one per bind.
		return new FieldsItem(leftMeta, rightMeta);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live list; later clicks in the list keep changing it.
	 */
	public ArrayList<String> getSelectedFields() {
		return selectedFields;
	}

	private void initSelectfields() {
		selectedFields = new ArrayList<String>();
		if (checkedFields != null) {
			for (OrderFieldMeta field : checkedFields) {
				selectedFields.add(field.getName());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FieldsItem item = (FieldsItem) getItem(position);
		if (convertView != null) {
			ImageWorker.recycleImageViewChilds(convertView);
		}
		// A view whose tag setFixField cleared is never reused here and a fresh one is inflated,
		// so a fixed field's drawable and disabled state does not carry over to other fields.
		if (convertView == null || convertView.getTag() == null) {
			convertView = createView();
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setData(item);

		return convertView;
	}

	/**
	 * Matches by name against checkedFields only, not against selectedFields.
	 */
	private boolean isChecked(OrderFieldMeta fieldMeta) {
		boolean isChecked = false;
		if (checkedFields != null) {
			for (OrderFieldMeta f : checkedFields) {
				if (f.getName().equals(fieldMeta.getName())) {
					isChecked = true;
					break;
				}
			}
		}
		return isChecked;
	}

	private View createView() {
		View view = layoutInflater.inflate(R.layout.order_detail_fields_list_item, null);
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return view;
	}

	class FieldsItem {
		public FieldsItem(OrderFieldMeta left, OrderFieldMeta right) {
			this.leftField = left;
			this.rightField = right;
		}

		OrderFieldMeta leftField;
		OrderFieldMeta rightField;
	}

	class ViewHolder {
		LinearLayout leftLay;
		LinearLayout rightLay;
		CheckBox leftCheckBox;
		CheckBox rightCheckBox;
		TextView leftText;
		TextView rightText;
		View view;

		public ViewHolder(View view) {
			this.view = view;
			leftLay = (LinearLayout) view.findViewById(R.id.lay_left);
			rightLay = (LinearLayout) view.findViewById(R.id.lay_right);
			leftCheckBox = (CheckBox) view.findViewById(R.id.checkBox_left);
			rightCheckBox = (CheckBox) view.findViewById(R.id.checkBox_right);
			leftText = (TextView) view.findViewById(R.id.text_left);
			rightText = (TextView) view.findViewById(R.id.text_right);
		}

		/**
		 * A recycled CheckBox keeps its old checked state and listeners; this method sets the
		 * checked state from selectedFields and replaces or clears the area listeners.
		 */
		public void setData(final FieldsItem fieldsItem) {
			if (fieldsItem.leftField != null) {
				leftLay.setVisibility(View.VISIBLE);
				leftText.setText(fieldsItem.leftField.getTitle());

				if (!setFixField(fieldsItem.leftField, leftCheckBox)) {
					// 被选中的字段填入checkbox选中
					leftCheckBox.setChecked(selectedFields.contains(fieldsItem.leftField.getName()));
					// 点击checkbox
					leftCheckBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							CheckBox checkBox = (CheckBox) v;
							// A CheckBox has already toggled itself when onClick runs, so
							// isChecked gives the new state.
							if (checkBox.isChecked()) {
								selectedFields.add(fieldsItem.leftField.getName());
							} else {
								selectedFields.remove(fieldsItem.leftField.getName());
							}
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					// 点击该区域
					leftLay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// A tap on the area outside the box toggles it by hand and mirrors the
							// change in selectedFields.
							if (!leftCheckBox.isChecked()) {
								leftCheckBox.setChecked(true);
								selectedFields.add(fieldsItem.leftField.getName());
							} else {
								leftCheckBox.setChecked(false);
								selectedFields.remove(fieldsItem.leftField.getName());
							}
							NBSEventTraceEngine.onClickEventExit();
						}
					});

				} else {
					// A fixed field's area gets no tap listener; setFixField has already disabled
					// its checkbox.
					leftLay.setOnClickListener(null);
				}
			} else {
				leftLay.setVisibility(View.GONE);
			}
			if (fieldsItem.rightField != null) {
				rightLay.setVisibility(View.VISIBLE);
				rightText.setText(fieldsItem.rightField.getTitle());
				if (!setFixField(fieldsItem.rightField, rightCheckBox)) {
					rightCheckBox.setChecked(selectedFields.contains(fieldsItem.rightField.getName()));
					rightCheckBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							CheckBox checkBox = (CheckBox) v;
							if (checkBox.isChecked()) {
								selectedFields.add(fieldsItem.rightField.getName());
							} else {
								selectedFields.remove(fieldsItem.rightField.getName());
							}
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					rightLay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							if (!rightCheckBox.isChecked()) {
								rightCheckBox.setChecked(true);
								selectedFields.add(fieldsItem.rightField.getName());
							} else {
								rightCheckBox.setChecked(false);
								selectedFields.remove(fieldsItem.rightField.getName());
							}
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				} else {
					rightLay.setOnClickListener(null);
				}
			} else {
				// Hidden on the last row when the field count is odd.
				rightLay.setVisibility(View.GONE);
			}
		}

		/**
		 * Returns true only for a field whose fix value is 1. Such a field is forced checked and
		 * disabled, and its name is added to selectedFields unless checkedFields holds it, in
		 * which case initSelectfields already added it.
		 */
		private boolean setFixField(OrderFieldMeta fieldMeta, CheckBox checkBox) {
			boolean isFixed = false;
			if (fieldMeta.getFix() == 1) {
				isFixed = true;
				checkBox.setButtonDrawable(R.drawable.checkbox_fixed);
				checkBox.setChecked(true);
				checkBox.setEnabled(false);
				view.setTag(null);
				if(!isChecked(fieldMeta)) {
					selectedFields.add(fieldMeta.getName());
				}
			}
			return isFixed;
		}
	}
}
