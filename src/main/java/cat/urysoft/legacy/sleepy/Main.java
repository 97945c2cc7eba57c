/*
 * Builds a one-screen battery standby meter entirely in code and keeps its state in the private
 * "local" preferences. Starting a session stores the current time and battery percent. update()
 * then shows either the current percent alone or the start percent, the current percent and the
 * elapsed time. Ending a session adds a timestamped row to the front of a stored history and calls
 * recreate(), so the whole view tree is rebuilt from preferences.
 */
package cat.urysoft.legacy.sleepy;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class Main extends Activity {
 SharedPreferences prefs;
 LinearLayout box;
 TextView report;
 int accent=Color.parseColor("#8b5800");
 /**
  * any language other than "es" or "ca" falls back to the English text
  */
 String tr(String es,String ca,String en){String language=Locale.getDefault().getLanguage();return language.equals("es")?es:language.equals("ca")?ca:en;}
 /**
  * e.g. at density 2.75, dp(18) is round(49.5) = 50 pixels
  */
 int dp(int v){return Math.round(v*getResources().getDisplayMetrics().density);}
 void msg(String s){Toast.makeText(this,s,Toast.LENGTH_LONG).show();}
 /**
  * if no activity handles the intent, startActivity throws and a toast is shown instead of
  * crashing
  */
 void open(Intent i){try{startActivity(i);}catch(Exception e){msg(tr("No disponible","No disponible","Unavailable"));}}
 void share(String s){open(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,s),null));}
 void copy(String s){((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Sleepy",s));}
 /**
  * the widget helpers append to box in call order, so box must exist before any of them runs and
  * call order sets the screen order
  */
 TextView text(String s){TextView t=new TextView(this);t.setTextSize(17);t.setTextColor(0xff263341);t.setText(s);t.setPadding(0,dp(9),0,dp(9));box.addView(t);return t;}
 EditText input(String s){EditText e=new EditText(this);e.setHint(s);e.setTextSize(19);e.setMinHeight(dp(54));box.addView(e);return e;}
 Button button(String s,Runnable r){Button x=new Button(this);x.setAllCaps(false);x.setTextSize(17);x.setTextColor(Color.WHITE);x.setText(s);x.setOnClickListener(v->r.run());GradientDrawable d=new GradientDrawable();d.setColor(accent);d.setCornerRadius(dp(9));x.setBackground(d);LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);l.topMargin=dp(9);x.setMinHeight(dp(52));x.setPadding(dp(10),dp(10),dp(10),dp(10));box.addView(x,l);return x;}
 void pick(String m,boolean multiple){startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(m).putExtra(Intent.EXTRA_ALLOW_MULTIPLE,multiple),11);}
 boolean permission(String permission){if(checkSelfPermission(permission)==PackageManager.PERMISSION_GRANTED)return true;requestPermissions(new String[]{permission},44);return false;}
 @Override public void onRequestPermissionsResult(int request,String[] permissions,int[] results){super.onRequestPermissionsResult(request,permissions,results);if(results.length>0&&results[0]==PackageManager.PERMISSION_GRANTED)msg(tr("Permiso concedido. Pulsa de nuevo.","Permís concedit. Torna a prémer.","Permission granted. Tap again."));}
 @Override public void onCreate(Bundle s){
 // prefs is set before main(), because main() reads the history
 super.onCreate(s);prefs=getSharedPreferences("local",MODE_PRIVATE);
 ScrollView sc=new ScrollView(this);sc.setFillViewport(true);sc.setBackgroundColor(0xfff5f7fb);box=new LinearLayout(this);box.setOrientation(LinearLayout.VERTICAL);sc.addView(box);
 // keep content clear of the system bars
 sc.setOnApplyWindowInsetsListener((v,i)->{v.setPadding(i.getSystemWindowInsetLeft(),i.getSystemWindowInsetTop(),i.getSystemWindowInsetRight(),i.getSystemWindowInsetBottom());return i;});
 box.setPadding(dp(18),dp(18),dp(18),dp(32));
 setContentView(sc);
 // setCompoundDrawables keeps the drawable's own bounds, so
 // the 42dp bounds must be set first
 TextView title=text("  Sleepy");title.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);Drawable icon=getDrawable(R.drawable.icon);icon.setBounds(0,0,dp(42),dp(42));title.setCompoundDrawables(icon,null,null,null);title.setGravity(Gravity.CENTER_VERTICAL);title.setTextSize(26);title.setTypeface(Typeface.DEFAULT_BOLD);title.setTextColor(accent);
 // called after the title so the title stays at the top
 main();
}
 int level(){return ((BatteryManager)getSystemService(BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);}
 /**
  * report is kept in a field so update() can rewrite it later
  */
 void main(){text(tr("Mide el gasto en reposo. Inicia una sesión, apaga la pantalla y vuelve después para comparar.","Mesura la despesa en repòs. Inicia una sessió, apaga la pantalla i torna per comparar.","Measure standby drain. Start a session, turn off the screen and return later to compare."));report=text("");report.setTextSize(23);
 // starting again overwrites any running session's time and level
 button(tr("Iniciar medición","Inicia el mesurament","Start session"),()->{prefs.edit().putLong("start",System.currentTimeMillis()).putInt("level",level()).apply();update();});
 // newest entry first, history capped at 2200 characters
 button(tr("Finalizar y guardar","Finalitza i desa","End and save"),()->{if(!prefs.contains("start"))return;update();String row=DateFormat.getDateTimeInstance().format(new Date())+"\n"+report.getText()+"\n\n"+prefs.getString("history","");prefs.edit().remove("start").putString("history",row.substring(0,Math.min(2200,row.length()))).apply();recreate();});
 button(tr("Ahorro de batería","Estalvi de bateria","Battery saver"),()->open(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)));
 button(tr("Conexiones inalámbricas","Connexions sense fil","Wireless settings"),()->open(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
 // the history is read only when the screen is built, which is why saving and clearing call
 // recreate()
 text(prefs.getString("history",""));button(tr("Borrar historial","Esborra l’historial","Clear history"),()->{prefs.edit().remove("history").apply();recreate();});}
 /**
  * e.g. start 80, now 74, started 3725 s ago gives "80 % → 74 %   ·   1:02:05"; max(0, …) keeps
  * the time from going negative if the clock moves back
  */
 void update(){report.setText(!prefs.contains("start")?level()+" %":prefs.getInt("level",0)+" % → "+level()+" %   ·   "+DateUtils.formatElapsedTime(Math.max(0,(System.currentTimeMillis()-prefs.getLong("start",0))/1000)));}
 /**
  * also runs right after onCreate, so the first screen already shows a value
  */
 @Override protected void onResume(){super.onResume();update();}
}
