/*
 * Tests the free-coins path: the boot broadcast starting MyService under a wake lock, the service
 * recording the day's reward and posting one notification, and FrmSobre crediting the reward once.
 * MyService runs through Robolectric's IntentService controller, so handleIntent does its work
 * synchronously on the test thread.
 */
package com.brirovio.perguntasdematematica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class CoinsTest extends AppTest {

    @Test
    public void bootStartsTheServiceWithAWakeLockThatItsRunReleases() {
        // start() runs first so the app's database is set up before the receiver or the service
        // touches it.
        start();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        // The lock is taken when the service is started and must stay held until the service has
        // run.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(MyService.class, service).handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void firstRunOfTheDayNotifiesOnce() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildIntentService(MyService.class, new Intent(app, MyService.class)).handleIntent();
        // The stored value must begin with the current year and month, and the rest of it is not
        // checked.
        assertTrue(value("select ganhou_moedas from config where _id = 1")
                .startsWith(new SimpleDateFormat("yyyyMM").format(new Date())));
        assertEquals("1", value("select ganhou_moedas_exibir from config where _id = 1"));
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Matemática - Moedas grátis", shadowOf(n).getContentTitle().toString());
        // The notification's intent opens FrmSobre with MainActivity beneath it, so Back returns
        // to the main screen.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(FrmSobre.class.getName(), stack[1].getComponent().getClassName());

        nm.cancelAll();
        // A second run on the same day finds the reward already recorded and posts nothing, so id
        // 0 stays empty after cancelAll.
        Robolectric.buildIntentService(MyService.class, new Intent(app, MyService.class)).handleIntent();
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void coinsScreenCreditsSixCoinsOnce() {
        start();
        // Starts from 10 coins with the pending-reward flag set. Opening FrmSobre adds 6 and
        // clears the flag.
        sql("update config set moedas = '10', ganhou_moedas_exibir = '1' where _id = 1");
        FrmSobre s = Robolectric.buildActivity(FrmSobre.class).setup().get();
        assertEquals("Agora você possui 16 moedas.", ((TextView) s.findViewById(R.id.txtMoedas)).getText().toString());
        assertEquals("0", value("select ganhou_moedas_exibir from config where _id = 1"));
        // The flag is now 0, so a second screen shows the balance without crediting it again.
        FrmSobre again = Robolectric.buildActivity(FrmSobre.class).setup().get();
        assertEquals("Agora você possui 16 moedas.", ((TextView) again.findViewById(R.id.txtMoedas)).getText().toString());
        // IniciarJogo accepts a null view, and it opens MainActivity and finishes the coins
        // screen.
        again.IniciarJogo(null);
        assertNotNull(next(again, MainActivity.class));
        assertTrue(again.isFinishing());
    }
}
