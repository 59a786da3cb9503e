/*
 * Checks with Robolectric two dialogs: the biometric opt-in shown after a login return API
 * callback, and the choice dialog that answers a page's JavaScript bridge. The opt-in test checks
 * that the dialog text follows the device's biometric capability and that every way of closing
 * loads the success URL. It also checks that accepting starts a service that fetches a token and
 * stores it encrypted with a keystore key. The choice test checks the script sent back to the page
 * and that the bridge leaves the registry.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import java.security.KeyStore;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import app.fragment.*;
import auth.AuthApiHandler;
import bridge.*;
import config.AppConfig;
import localhost.AndroidKeyStoreStandIn;
import modolabs.kurogo.activity.ModuleActivity;
import modolabs.kurogo.login.EncryptServiceV23;
import navigation.ModuleNavigator;
import server.ServerConfig;
import za.ac.up.m.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ModuleActivity a;
    /**
     * One bundle is reused within a test, so the keys set for the opt-in are still in place for
     * the restored dialog later.
     */
    private final Bundle b = new Bundle();

    @Before
    public void setUp() {
        // The registry is static, so bridges left by earlier tests are cleared first.
        BridgeRegistry.bridges.clear();
        a = Robolectric.buildActivity(ModuleActivity.class).setup().get();
    }

    /**
     * Feeds a return API result to the handler and checks the dialog's title and message. It then
     * closes the dialog with a button, or with the back key when button is 0, and checks that the
     * module shows the base URL plus url.
     */
    private void optIn(String url, String title, int body, int button) {
        b.putString("_kgologin_return_api", "/token");
        b.putString("_kgologin_authority", "au");
        b.putString("_kgologin_success_url", url);
        AuthApiHandler.handleReturnApi(null, a, b, AppConfig.getPreferences());
        // Runs posted main-thread work so the dialog exists before it is looked up.
        shadowOf(getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ((BiometricOptInDialog) a.getSupportFragmentManager()
                .findFragmentByTag(BiometricOptInDialog.TAG)).getDialog();
        assertEquals(title, ((TextView) d.findViewById(R.id.alertTitle)).getText());
        assertEquals(a.getString(body), ((TextView) d.findViewById(android.R.id.message)).getText());
        // button holds an AlertDialog button constant: -1 is positive and -2 is negative.
        if (button == 0) d.onBackPressed(); else d.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ServerConfig.baseUrl + url, ModuleNavigator.getModule(a).getArguments().getString("url"));
    }

    /** texts by capability, returnURL on each close, yes stores the token encrypted. */
    @Test
    public void biometricOptIn() throws Exception {
        String t = a.getString(R.string.biometric_challenge_authentication_title_format, AppConfig.getAppName());
        int m = R.string.biometric_challenge_optin_prompt;
        // With biometrics available, closing with back shows the biometric title and opt-in prompt
        // and only navigates.
        optIn("/back", t, m, 0);
        optIn("/yes", t, m, -1);
        // The intent started by the yes answer is kept here and run later.
        var i = shadowOf(a.getApplication()).getNextStartedService();
        ((ShadowBiometricManager) Shadow.extract(a.getSystemService("biometric"))).setCanAuthenticate(false);
        // With authentication unavailable, the generic title and body appear, and answering no
        // starts no service.
        optIn("/no", a.getString(R.string.opt_title), R.string.opt_body, -2);
        assertNull(shadowOf(a.getApplication()).getNextStartedService());
        // The encrypted token is stored under k and its GCM IV under the service name followed by
        // k.
        String e = "EncryptServiceV23", k = BiometricOptInDialog.buildPrefKey("au");
        // Makes KeyStore.getInstance("AndroidKeyStore") usable under Robolectric for both the
        // service and the check below.
        AndroidKeyStoreStandIn.install();
        // The test server answers the token request with "tok".
        Server.serve("token", "tok");
        // The saved intent is run in a directly built service, because Robolectric only records
        // started services.
        Robolectric.buildService(EncryptServiceV23.class, i).create().startCommand(0, 1);
        var p = AppConfig.getPreferences();
        // Polls until the IV entry appears before decrypting.
        Server.waitUntil(() -> p.contains(e + k));
        KeyStore s = KeyStore.getInstance("AndroidKeyStore");
        s.load(null);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 is Cipher.DECRYPT_MODE, the GCM tag is 128 bits, and the IV is read back from
        // preferences.
        c.init(2, s.getKey(e, null), new GCMParameterSpec(128, Base64.decode(p.getString(e + k, ""), 0)));
        assertEquals("tok", new String(c.doFinal(Base64.decode(p.getString(k, ""), 0))));
        // Handling the same bundle again now returns false.
        assertFalse(AuthApiHandler.handleReturnApi(null, a, b, p));

        BiometricOptInDialog.callbackRef = null; // a dialog the system restores in a new process
        // Shown without a callback, the dialog must still open and dismiss without failing.
        var restored = new BiometricOptInDialog();
        restored.setArguments(b);
        restored.show(a.getSupportFragmentManager(), BiometricOptInDialog.TAG);
        shadowOf(getMainLooper()).idle();
        restored.dismiss();
        shadowOf(getMainLooper()).idle();
        // After dismissal the dialog is no longer attached to the fragment manager.
        assertFalse(restored.isAdded());
    }

    /** a tap answers the bridge; dismiss unregisters it. */
    @Test
    public void choiceDialog() throws Exception {
        WebView w = new WebView(a);
        // The dialog finds this bridge through the registry id "r" and answers it with status
        // callback 7.
        BridgeRegistry.bridges.put("r", new WebBridge(w));
        // The choices are stored under the fragment's TAG key.
        b.putStringArray(SimpleDialogFragment.TAG, new String[] {"A", "B"});
        b.putString("javaScriptWebBridgeRegistryId", "r");
        b.putInt("statusCallback", 7);
        var f = new SimpleDialogFragment();
        f.setArguments(b);
        f.show(a.getSupportFragmentManager(), "d");
        shadowOf(getMainLooper()).idle();
        ListView l = f.getDialog().findViewById(R.id.dlg_choices);
        // Taps the second entry, position 1.
        l.performItemClick(null, 1, 1);
        Server.waitUntil(() -> !BridgeRegistry.bridges.containsKey("r"));
        // The page receives one bridgeCallback call carrying callback 7 and button 1.
        assertEquals("bridgeCallback(7, {\"button\":1}, 4);", shadowOf(w).getLastEvaluatedJavascript());
    }
}
