/*
 * Connects a reward ad for one zone to Dart over a MethodChannel. initChannel opens the channel
 * and maps the Dart methods makeReward, load, show and isLoaded onto this object. makeReward sets
 * the zone, gets the module through setObject (a preloaded one for that zone if present) and
 * installs a listener that forwards each event to Dart. Because the listener dereferences
 * mChannel, initChannel must run before any ad event arrives.
 */
package ad.helper.openbidding.reward;

import android.app.Activity;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.reward.RewardListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterReward extends BaseReward {

   private MethodChannel mChannel;
   
   public FlutterReward(Activity activity) {
      super(activity);
   }

   public void makeReward(String zoneid) {
      LogUtil.write_Log("FlutterReward", "FlutterReward - makeReward Start ");
      mZoneid = zoneid;
      setObject();
   /* Reward 객체를 초기화하고 Listener 이벤트를 전달하기 위한 callback method 를 호출하기 위한 Listener */
      mListener = new RewardListener() {

         @Override
         public void onLoadAd() {
            LogUtil.write_Log("FlutterReward", "onLoadAd");
            mChannel.invokeMethod("onLoadAd", null);
         }

         @Override
         public void onShowAd() {
            LogUtil.write_Log("FlutterReward", "onShowAd");
            mChannel.invokeMethod("onShowAd", null);
         }

         @Override
         public void onLoadFailAd(BMAdError error) {
            LogUtil.write_Log("FlutterReward", "onLoadFailAd");
            // Load failures reach Dart as onFailAd carrying only the message; show failures below
            // are only logged.
            mChannel.invokeMethod("onFailAd", error.getMsg());
         }

         @Override
         public void onShowFailAd(BMAdError error) {
            LogUtil.write_Log("FlutterReward", "onShowFailAd");
         }

         @Override
         public void onCompleteAd() {
            LogUtil.write_Log("FlutterReward", "onCompleteAd");
            mChannel.invokeMethod("onCompleteAd", null);
         }

         @Override
         public void onCloseAd() {
            LogUtil.write_Log("FlutterReward", "onCloseAd");
            mChannel.invokeMethod("onCloseAd", null);
         }

         @Override
         public void onClickAd() {
            LogUtil.write_Log("FlutterReward", "onClickAd");
            mChannel.invokeMethod("onClickAd", null);
         }

         @Override
         public void onSkipAd() {
            LogUtil.write_Log("FlutterReward", "onSkipAd");
            mChannel.invokeMethod("onSkipAd", null);
         }
      };

      /* Reward Listener 를 만들었다면 RewardModule 객체에 setRewardListener()함수를 통해 Listener 를 등록합니다. */
      mReward.setRewardListener(mListener);
   }

   public void initChannel(BinaryMessenger messenger, String channelNm) {
      // A second call is ignored, even with another channel name, so the first messenger and name
      // stay in use.
      if (mChannel == null) {
         mChannel = new MethodChannel(messenger, channelNm);
         mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
               LogUtil.write_Log("FlutterReward", "call.method = " + call.method);
               switch (call.method) {
                  case "makeReward":
                     makeReward(call.argument("zoneId"));
                     result.success(null);
                     break;

                  case "load":
                     // This runs BaseReward.load, which rebuilds the module and rewraps the
                     // listener when AdOption reports a changed user.
                     load();
                     result.success(null);
                     break;

                  case "show":
                     show();
                     result.success(null);
                     break;

                  // isLoaded is the only method whose reply carries a value; it is false while no
                  // module exists.
                  case "isLoaded":
                     result.success(isLoaded());
                     break;

                  // Any other method name is answered as not implemented rather than left without
                  // a reply.
                  default:
                     result.notImplemented();
                     break;
               }
            }
         });
      }
   }
}
