package nodev.mps.fbm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import nodev.ns.NsStorage;

/**
 * FbmSensor is an In-App Entrypoint.
 *
 * <p>In-App Entrypoint: receives push notifications in foreground and background, and transfers<br>
 * the ownership to a In-App Control Unit.
 *
 * <p>In-App FBM In-App Control Unit, such as a {@code FbmCenter}, handles the ownership of push
 * notifications.
 */
public class FbmSensor extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Only messages with a data map are forwarded. Messages with an empty data map are ignored
    // here.
    if (remoteMessage.getData().size() > 0) {
      // forward to "FbmCenter" in Ns.
      NsStorage ns = (NsStorage) getApplicationContext().getSystemService(NsStorage.SYSTEM_SERVICE);
      FbmCenter fbm = ns.require(FbmCenter.FQN_CONTROL, FbmCenter.class);
      fbm.handleRemoteMessage(remoteMessage);
    }
  }

  /**
   * The token is fetched on demand through beginSubscribe, so token changes are not pushed from
   * here.
   */
  @Override
  public void onNewToken(String sToken) {
    // The token is obtained on demand through beginSubscribe, so nothing is done here.
  }
}
