/*
 * Activity that lists supported ad networks in two lists, attached and detached, and opens the ad
 * type screen for a tapped attached network. onCreate sets up the views and two adapters, then
 * subscribes to the network task from SupportNetworkManager. Each emitted item goes into one
 * adapter according to its isAttach flag. Only on completion are both adapters bound to their list
 * views. An error is logged, and since the completion callback does not follow an error, the lists
 * then get no adapters.
 */
package ad.helper.openbidding.initialize.testtool.view.network;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.testtool.model.network.AdListItem;
import ad.helper.openbidding.initialize.testtool.model.network.AdListItemAdapter;
import ad.helper.openbidding.initialize.testtool.model.network.ItemClickListener;
import ad.helper.openbidding.initialize.testtool.model.network.SupportNetworkManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class AdNetworkActivity extends Activity {

    ListView attachView, dettachView;
    ImageView closeButton;

    AdListItemAdapter attachAdapter, dettachAdapter;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_network);

        attachView = findViewById(R.id.lv_attach_ad_networks);
        dettachView = findViewById(R.id.lv_dettach_ad_networks);
        closeButton = findViewById(R.id.iv_back);

        //어댑터 생성
        attachAdapter = new AdListItemAdapter();
        dettachAdapter = new AdListItemAdapter();

        toolbar = findViewById(R.id.tb_title);
        toolbar.setTitle(getTitle());
        // Left padding is fixed at 10 pixels, while top and bottom keep their layout values.
        toolbar.setPadding(10, toolbar.getPaddingTop(), 0, toolbar.getPaddingBottom());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        attachAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TextView network_name = v.findViewById(R.id.tv_ad_name);

                Intent intent = new Intent(AdNetworkActivity.this, AdTypeActivity.class);

                // The row's name view carries its list position as a tag, and the item is read
                // from the attached adapter at that position.
                int listPosition = (int) network_name.getTag();
                // AdTypeActivity looks up the network by this key under the extra name
                // ad_network_key.
                intent.putExtra("ad_network_key", ((AdListItem) attachAdapter.getItem(listPosition)).getKey());
                startActivity(intent);
            }
        });

        new SupportNetworkManager(getApplicationContext()).supportAdsTask().subscribe(
                item -> {
                    if (item.isAttach()) {
                        attachAdapter.addItem(item);
                    } else {
                        dettachAdapter.addItem(item);
                    }
                },
                err -> OBHLog.write("", "AdNetworkActivity supportAdsTask Error : " + err.getMessage()),
                () -> {
                    // Binding only at completion means both lists stay empty until the task has
                    // emitted every item.
                    attachView.setAdapter(attachAdapter);
                    dettachView.setAdapter(dettachAdapter);
                }
        );

    }
}
