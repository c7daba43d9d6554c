/*
 * Builds a diagnostic email body, hands it to a mail-app chooser, and closes itself. start
 * launches the activity with a null message extra. onCreate gathers the app version, OS, VM, ABI,
 * model, display size, locale and storage state. It then appends an optional message from a VIEW
 * intent's msg query parameter and another from the extra, adds a localized request for details,
 * and sends ACTION_SENDTO with mailto data. The activity shows no UI of its own and finishes right
 * after starting the chooser.
 */
package com.ixdator.android.jpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import java.util.Locale;

/**
 * サポートのためのメールクライアントを起動するアクティビティ
 *
 */
public class SupportMailActivity extends Activity
{
	/**
	 * Key for a free-text message that onCreate appends to the body; start always stores null
	 * under it, so that section appears only when another caller puts a real string here.
	 */
	final static private String INTENT_EXTRA_SUPPORT_MAIL_MESSAGE = "INTENT_EXTRA_SUPPORT_MAIL_MESSAGE";
	
	/**
	 * アクティビティを起動します
	 * @param context
	 */
	public static void start(Context context)
	{
    	Intent intent = new Intent(context, SupportMailActivity.class);
    	// A null value makes getString return null in onCreate, so this launch path adds no extra
    	// message section.
    	intent.putExtra(SupportMailActivity.INTENT_EXTRA_SUPPORT_MAIL_MESSAGE, (String)null);
        context.startActivity(intent);
	}

    /**
     * アクティビティを作成します
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        String text = "";

        text += "------------------------------------------------------------";
        text += "\n";

        // Only the language code is compared, so every Japanese locale gets the Japanese line and
        // any other language, such as en_US, gets English.
        if (Locale.getDefault().getLanguage().equals("ja"))
        {
            text += "この情報は削除しないで下さい。";
        }
        else
        {
            text += "Please don't delete this information.";
        }
        text += "\n";

        text += "------------------------------------------------------------";
        text += "\n";

        text += "App : JPEG Converter";
        text += "\n";

        try
        {
            // If the package lookup throws, the catch below swallows it and the body simply has no
            // Ver line.
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

            text += "Ver : " + i.versionName + " ( " + i.versionCode + " )";
            text += "\n";
        }
        catch (Exception e)
        {
            ;
        }

        text += "OS : Android " + Build.VERSION.SDK_INT + " ( " + Build.VERSION.RELEASE + " )";
        text += "\n";

        try
        {
            // String concatenation turns a missing property into the text "null" rather than
            // failing.
            text += "VM : " + System.getProperty("java.vm.version");
            text += "\n";
        }
        catch (Exception e)
        {
            ;
        }

        text += "ABI : " + Build.CPU_ABI + ", " + Build.CPU_ABI2;
        text += "\n";

        text += "Model : " + Build.MANUFACTURER + ", " + Build.MODEL;
        text += "\n";

        Point r = DisplayUtils.INSTANCE.getDisplaySize(this);
        text += "Display : " + r.x + " x " + r.y;
        text += "\n";

        text += "Language : " + Locale.getDefault();
        text += "\n";

        text += "ExternalStorageState : " + Environment.getExternalStorageState();
        text += "\n";

		text += "ExternalStorageEmulated : " + Environment.isExternalStorageEmulated();
		text += "\n";

        try
        {
            Intent intent = getIntent();

            // Only VIEW launches contribute here; for a non-hierarchical URI getQueryParameter
            // throws UnsupportedOperationException, which the catch absorbs, dropping this
            // section.
            if (Intent.ACTION_VIEW.equals(intent.getAction()) == true)
            {
                Uri u = intent.getData();

                if (u != null)
                {
                	String msg = u.getQueryParameter("msg");

                    if (msg != null)
                    {
                        text += "------------------------------------------------------------";
                        text += "\n";
                        text += msg;
                        text += "\n";
                    }
                }
            }
       }
        catch (Exception e)
        {
            ;
        }

        try
        {
	        // getExtras can be null, for example on a VIEW launch without extras; the resulting
	        // NullPointerException is caught and this section is skipped. When both messages
	        // exist, the URI one comes first.
	        Bundle extras = getIntent().getExtras();
	        String msg = extras.getString(INTENT_EXTRA_SUPPORT_MAIL_MESSAGE);
	
	        if (msg != null)
	        {
	            text += "------------------------------------------------------------";
	            text += "\n";
	            text += msg;
	            text += "\n";
	        }
        }
        catch (Exception e)
        {
        }

        text += "------------------------------------------------------------";
        text += "\n";

        if (Locale.getDefault().getLanguage().equals("ja"))
        {
            text += "問題について、詳しく教えて頂けますでしょうか？アプリ改善の参考にさせて頂きます。宜しくお願い致します。";
        }
        else
        {
            text += "Could you please inform us about the problem ? We would like to keep improving this app.";
        }
        text += "\n";

        text += "------------------------------------------------------------";
        text += "\n";
        
        text += "\n";

        Intent intent = new Intent();

        // SENDTO with a mailto URI restricts the chooser to apps that handle email, with subject
        // and body passed as extras.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "JPEG Converter");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The chooser title comes from a string resource; finishing immediately keeps this empty
        // activity from staying in the back stack.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.report_a_problem_ask)));
        finish();
    }

}
