package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.activity.MainActivity;
import com.ex.paicast.screenassistant.utils.Contants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (not a test): starts MainActivity as Android would, writes
 * target/start.png of the first screen and prints the texts on it.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Stand-in devices and SdkHost start here, before the app.
        TvBox.start(); // the box's CGI server; sets Contants.port to it
        UpnpRenderer renderer = UpnpRenderer.start(0); // the box's UPnP renderer on a free port
        BoxMdns.onThisWifi(RuntimeEnvironment.getApplication()); // the phone on the box's Wi-Fi, at this machine's address
        new BoxMdns("Living room", Integer.parseInt(Contants.port)); // the box advertises itself over mDNS
        // the box's screen-mirror receiver over mDNS, advertising the renderer's description URL
        new MirrorReceiver(BoxMdns.HOST, "Living room", "Lelink", renderer.getLocation());
        SdkHost.bind(RuntimeEnvironment.getApplication()); // Android's part of binding the SDK's service

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home discovers the box over mDNS, which takes a few seconds.
        for (int i = 0; i < 75 && AppContext.getInstance().getDevices().isEmpty(); i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + png.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
