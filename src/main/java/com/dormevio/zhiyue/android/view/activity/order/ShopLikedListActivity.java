/*
 * Shows the shops the user has liked in a load-more list. ShopLikedListLoader fetches the data and
 * hands each result to its callback. The callback fills OrderShopAdapter and then asks
 * OrderAsyncTask for the member status of the listed ids. Shop screens opened from the adapter
 * report back through onActivityResult, which reloads the list when a shop is no longer liked.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class ShopLikedListActivity extends FrameActivity {

    /**
     * Passed to the adapter as the request code for the shop screens it opens; onActivityResult
     * does not check it.
     */
    static final int REQUEST_CODE_SHOW_SHOP = 0;
    ShopLikedListLoader shopLikedListLoader;
    LoadMoreListView listView;
    OrderShopAdapter adapter;
    LayoutInflater layoutInflater;
    /**
     * Most recent result delivered by the loader.
     */
    OrderItemMetas lastResult = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_liked_list);
        super.initSlidingMenu();
        // TOUCHMODE_MARGIN is passed to the sliding menu for touches above the content.
        super.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        listView = (LoadMoreListView) findViewById(R.id.list_order);
        TextView textView = (TextView) findViewById(R.id.text_header_title);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter =
                new OrderShopAdapter(new ArrayList(0), "", true, true, this,
                        ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
                        ((ProgressBar) findViewById(R.id.header_progress)), REQUEST_CODE_SHOW_SHOP);
        listView.setAdapter(adapter);
        ZhiyueModel zhiyueModel =
                ((ZhiyueApplication) getApplication()).getZhiyueModel();
        shopLikedListLoader =
                new ShopLikedListLoader(zhiyueModel, listView,
                        findViewById(R.id.header_progress),
                        new ShopLikedListLoader.Callback() {
                            @Override
                            public void onNewData(OrderItemMetas orderItemMetas, boolean hasMore) {
                                // setList replaces the adapter's items with this result and passes
                                // hasMore for the footer.
                                adapter.setList(orderItemMetas.getItems(), hasMore);
                                lastResult = orderItemMetas;
                                // No callback is given, so nothing on this screen uses the member
                                // status reply.
                                new OrderAsyncTask(zhiyueModel).getMemberStatus(
                                        orderItemMetas.getIds(), null);
                            }

                            @Override
                            public void onFail(String message) {
                                // The notice is the localized failure text with the loader's
                                // message appended.
                                notice(ShopLikedListActivity.this
                                        .getString(R.string.shop_get_liked_list_failed) + message);
                            }
                        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ShopLikedListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results change nothing.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                OrderPreviewActivityFactory.getOrderItemIdForResult(data);
                Boolean isLiked = OrderPreviewActivityFactory.getIsLikedForResult(data);
                // Only an unlike changes the list, so only then is it reloaded; a shop that is
                // still liked keeps the current list.
                if (!isLiked) {
                    shopLikedListLoader.reload(false);
                }
            } else {
                // Without result data there is no liked state to read, so the whole list is
                // refreshed through the list view.
                listView.setRefreshing();
            }
        }
    }
}
