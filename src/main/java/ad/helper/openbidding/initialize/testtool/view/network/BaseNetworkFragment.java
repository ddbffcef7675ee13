/*
 * Holds the state that every ad test page shares: the target network read from the arguments, a
 * two-column grid of callback names with hit counts, and a static swap of the SDK's global adapter
 * map. onCreate narrows Adapter.adaptedMap to the target's entry and onDestroy restores the saved
 * full map. narrowingPages counts the live pages so that several can overlap. Subclasses call
 * setCallbackList from onCreateView, and their ad listeners then call setCallbackValue.
 */
package ad.helper.openbidding.initialize.testtool.view.network;

import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.testtool.model.network.CallbackItem;
import ad.helper.openbidding.initialize.testtool.model.network.CallbackItemAdapter;
import ad.helper.openbidding.initialize.testtool.view.BaseFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BaseNetworkFragment extends BaseFragment {

    /**
     * Static, so every page restores the same saved map. It is written only when narrowingPages
     * goes from 0 to 1.
     */
    protected static Map<String, AdapterEntry> originAdaptedMap = new HashMap<>();
    // Pages that narrowed the map and are not destroyed yet.
    private static int narrowingPages = 0;
    protected final String ARGUMENT_KEY = "target";

    protected String target;

    protected View bridgeView;

    private RecyclerView recyclerView;
    private CallbackItemAdapter callbackItemAdapter;

    public BaseNetworkFragment() {
        super();
    }

    public BaseNetworkFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pages built without arguments have no target and neither narrow nor count, and onDestroy
        // mirrors this by checking the arguments as well.
        if (this.getArguments() != null) {
            target = this.getArguments().getString(ARGUMENT_KEY);
            // Keeps the SDK's full adapter map so onDestroy can put it back. Only the first live
            // page saves it; later pages would find the map already narrowed.
            if (narrowingPages++ == 0) {
                originAdaptedMap = Adapter.adaptedMap;
            }
            // A new one-entry map keyed by target hides every other network from the SDK while
            // this page lives.
            Map<String, AdapterEntry> localAdaptedMap = new HashMap<>();
            localAdaptedMap.put(target, originAdaptedMap.get(target));

            if (localAdaptedMap.size() != 0) {
                Adapter.adaptedMap = localAdaptedMap;
            }
        }
    }

    protected void setCallbackList(View _view) {
        // Must run before any setCallbackValue call, since it creates the callbackItemAdapter that
        // method reads.
        recyclerView = _view.findViewById(R.id.rv_callback_list);

        // 타이틀 업데이트
        TextView title_tv = _view.findViewById(R.id.tv_callback_title);
        title_tv.setText(ADS.getNetworkName(target) + " " + title_tv.getText());

        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        callbackItemAdapter = new CallbackItemAdapter();
        // Rows come from RewardListener's declared methods, each starting at "0". Java does not
        // fix the order reflection returns them in, so grid positions may vary.
        for (Method callback : RewardListener.class.getDeclaredMethods()) {
            callbackItemAdapter.addItem(new CallbackItem(callback.getName(), "0"));
        }
        recyclerView.setAdapter(callbackItemAdapter);
    }

    protected void setCallbackValue(String callbackName) {
        // Counts are kept as decimal strings, so a row showing "2" becomes "3". Only the first row
        // with exactly that name is bumped, and a name with no row is ignored.
        for (int i = 0; i < callbackItemAdapter.getItems().size(); i++) {
            if (callbackItemAdapter.getItem(i).getName().equals(callbackName)) {

                // 값을 변경시켜주고
                int originValue = Integer.parseInt(callbackItemAdapter.getItem(i).getValue());
                callbackItemAdapter.getItem(i).setValue((String.valueOf(originValue + 1)));

                // 업데이트시켜줌
                callbackItemAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Puts the full map back once the last narrowing page is gone.
        if (this.getArguments() != null && --narrowingPages == 0) {
            // Trace: opening two pages takes the count from 0 to 1 (the first saves the map) and
            // then to 2. Destroying them takes it to 1, which keeps the narrowed map, and then to
            // 0, which restores the full one.
            Adapter.adaptedMap = originAdaptedMap;
        }
    }
}
