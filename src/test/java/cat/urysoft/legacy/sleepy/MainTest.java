/*
 * Robolectric tests of the Main activity: every test builds and sets it up through start, then
 * drives it by clicking child views of its box found by their text, and checks the report text,
 * the "local" shared preferences, started intents and toasts. The battery level is faked through
 * the shadowed BatteryManager capacity property, set to 80 before each test and changed inside
 * tests before an update, click or resume. controller keeps the activity so the helpers always
 * read the current screen.
 */
package cat.urysoft.legacy.sleepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
 ActivityController<Main> controller;

 @Before public void battery(){battery(80);}

 /**
  * the level set here is what the report shows, e.g. 80 gives "80 %".
  */
 void battery(int level){shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY,level);}

 /**
  * setup takes the activity through create, start and resume before the tests read its views.
  */
 Main start(){controller=Robolectric.buildActivity(Main.class).setup();return controller.get();}

 /** the texts on screen in order, read after a click may have rebuilt the screen */
 List<String> texts(){List<String> l=new ArrayList<>();for(int i=0;i<controller.get().box.getChildCount();i++)l.add(((TextView)controller.get().box.getChildAt(i)).getText().toString());return l;}

 /**
  * indexOf gives -1 for a missing text, and i>0 also rejects index 0, the title, so only later
  * children can be clicked; idling the main looper runs posted work so its effects are in place
  * before the asserts.
  */
 void click(String text){int i=texts().indexOf(text);assertTrue("no button "+text,i>0);controller.get().box.getChildAt(i).performClick();shadowOf(Looper.getMainLooper()).idle();}

 SharedPreferences prefs(){return RuntimeEnvironment.getApplication().getSharedPreferences("local",Context.MODE_PRIVATE);}

 @Test public void launchShowsTitleIconDescriptionAndLevel(){
  Main main=start();
  TextView title=(TextView)main.box.getChildAt(0);
  assertEquals("  Sleepy",title.getText().toString());
  // the title's left compound drawable must be scaled to 42 dp wide.
  assertEquals(main.dp(42),title.getCompoundDrawables()[0].getBounds().width());
  assertTrue(texts().get(1).startsWith("Measure standby drain."));
  assertEquals("80 %",main.report.getText().toString());
 }

 @Test public void startSessionStoresStartAndShowsBothLevels(){
  start();
  click("Start session");
  battery(74);
  // update is called directly to redraw after the level drops from the stored 80 to 74; the time
  // reads 00:00 as the test lets no time pass.
  controller.get().update();
  assertEquals(80,prefs().getInt("level",0));
  assertTrue(prefs().contains("start"));
  assertEquals("80 % → 74 %   ·   00:00",controller.get().report.getText().toString());
 }

 @Test public void endAndSaveAddsRowNewestFirstAndDropsSession(){
  start();
  // ending with no session running must not write any history.
  click("End and save");
  assertFalse(prefs().contains("history"));
  click("Start session");
  click("End and save");
  click("Start session");
  battery(70);
  click("End and save");
  String history=prefs().getString("history","");
  assertFalse(prefs().contains("start"));
  // rows are a first line, then "start → end   ·   time", then a blank line, newest first; (?s)
  // lets .+ match across line breaks.
  assertTrue(history,history.matches("(?s).+\n80 % → 70 %   ·   00:00\n\n.+\n80 % → 80 %   ·   00:00\n\n"));
  assertTrue(texts().contains(history));
  assertEquals("70 %",controller.get().report.getText().toString());
 }

 @Test public void batterySaverOpensSettingsOrToastsUnavailable(){
  start();
  click("Battery saver");
  assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS,shadowOf(controller.get()).getNextStartedActivity().getAction());
  // once activities are checked, starting one that nothing resolves fails, so the second click
  // must fall back to the toast.
  shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
  click("Battery saver");
  assertEquals("Unavailable",ShadowToast.getTextOfLatestToast());
 }

 @Test public void wirelessSettingsOpensSettings(){
  start();
  click("Wireless settings");
  assertEquals(Settings.ACTION_WIRELESS_SETTINGS,shadowOf(controller.get()).getNextStartedActivity().getAction());
 }

 @Test public void clearHistoryRemovesIt(){
  prefs().edit().putString("history","old row").apply();
  start();
  assertTrue(texts().contains("old row"));
  click("Clear history");
  assertFalse(prefs().contains("history"));
  assertFalse(texts().contains("old row"));
 }

 @Test @Config(qualifiers="es") public void spanishTexts(){
  start();
  assertTrue(texts().containsAll(List.of("Iniciar medición","Finalizar y guardar","Ahorro de batería","Conexiones inalámbricas","Borrar historial")));
 }

 @Test @Config(qualifiers="ca") public void catalanTexts(){
  start();
  assertTrue(texts().containsAll(List.of("Inicia el mesurament","Finalitza i desa","Estalvi de bateria","Connexions sense fil","Esborra l’historial")));
 }

 @Test public void grantedPermissionToastsAndResumeRedraws(){
  Main main=start();
  // a denied result must stay silent; only a granted one toasts.
  main.onRequestPermissionsResult(44,new String[]{"p"},new int[]{PackageManager.PERMISSION_DENIED});
  assertNull(ShadowToast.getTextOfLatestToast());
  main.onRequestPermissionsResult(44,new String[]{"p"},new int[]{PackageManager.PERMISSION_GRANTED});
  assertEquals("Permission granted. Tap again.",ShadowToast.getTextOfLatestToast());
  battery(55);
  // pausing and resuming must read the battery again and show 55.
  controller.pause().resume();
  assertEquals("55 %",main.report.getText().toString());
 }
}
