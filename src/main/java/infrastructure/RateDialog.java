/*
 * Counts launches in a private text file and shows a rating prompt on exactly the third counted
 * launch. Counting happens only in the constructor and only while a network is active; otherwise
 * appLaunchCounter stays 0 and show does nothing. The count is stored as decimal text, read back,
 * incremented and written over the old value. The prompt's rate button opens this package's store
 * listing, falling back to the web page when no store app handles the link.
 */
package infrastructure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.torreZa.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class RateDialog 
{
    Activity currentActivity;
    int appLaunchCounter;
    private String app_launch_count_txt = "app_launch_count.txt";
	
	public RateDialog(Activity activity){
		
		currentActivity = activity;
		
		// Offline launches neither read nor write the file, so they are not counted.
		if (initDialogCondition())			
			initAppLaunchCounter();

	}

	public void show()
	{
		if (showDialogCondition())
			openRateDialog();
	}

	private boolean initDialogCondition()
	{
		return isNetworkAvailable(currentActivity);
	}
	
	private boolean showDialogCondition()
	{
		// Equality, not at-least: a stored "2" is read, becomes 3, is saved as "3" and the prompt
		// shows; the next online launch reaches 4 and shows nothing.
		return (appLaunchCounter == 3);
	}
	
	private void initAppLaunchCounter()
	{
		 if (getAppLaunchCount() != null)
		 {
			 // A null read means the file is absent. Any other text is parsed, so a non-numeric
			 // result, such as exception text from a failed read, throws NumberFormatException out
			 // of the constructor.
			 appLaunchCounter = Integer.parseInt(getAppLaunchCount());
			 appLaunchCounter++;
			 saveAppLaunchCount(appLaunchCounter + "");
		 }
		 else
		 {
			 saveAppLaunchCount("1");
			 appLaunchCounter = 1;
		 }		 	 
	}
	
	private void saveAppLaunchCount(String data)
	{
		saveDataInFile(data, app_launch_count_txt);
	}	

	private String getAppLaunchCount()	
	{
		return getDataFromFile(app_launch_count_txt);
	}
	

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void openRateDialog()
	{
		AlertDialog.Builder builder;
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			builder = new AlertDialog.Builder(currentActivity, AlertDialog.THEME_HOLO_DARK);
		else
			builder = new AlertDialog.Builder(currentActivity);

		// The positive and neutral buttons have empty listeners and just dismiss the dialog; only
		// the negative slot, labelled for rating, calls rateUs.
		builder.setMessage(getMessage())
		.setTitle(R.string.rate_us_5_star)
		.setIcon(R.drawable.ic_launcher)

		.setPositiveButton(R.string.dislike_it, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{

			}
		})

		.setNeutralButton(R.string.no_thanks, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{

			}
		})

		.setNegativeButton(R.string.rate_5_star, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				rateUs();		
			}

		});

		AlertDialog dialog = builder.create(); 
		dialog.show();
	}

	private String getMessage()
	{
		Resources res = currentActivity.getResources();

		String we_are_working = res.getString(R.string.we_are_working);
		String your_5 = res.getString(R.string.your_5);

		return we_are_working + "\n" + your_5;
	}

	private void rateUs()
	{
		// Called from a click listener, already on the UI thread, so runOnUiThread runs the block
		// at once.
		currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Uri uri = Uri.parse("market://details?id=" + currentActivity.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					currentActivity.startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + currentActivity.getPackageName())));
				}
			}
		});	
	}

	private boolean isNetworkAvailable(Activity activity)
	{    
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);    
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();    

		// Any active network info counts, whether or not it reports being connected.
		return activeNetworkInfo != null;    
	}

	private void saveDataInFile(String data, String fileName)
	{
		FileOutputStream outputStream;
		try 
		{
			// MODE_PRIVATE replaces the file's old contents; a failed write is printed and
			// dropped, leaving the count unsaved.
			outputStream = currentActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
			outputStream.write(data.getBytes());
			outputStream.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}    	
	}

	private String getDataFromFile(String fileName)
	{
		boolean fileExists = isFileExists(fileName);

		String data = null;
		try 
		{
			if (fileExists)
			{
				FileInputStream fis = currentActivity.openFileInput(fileName);

				InputStreamReader isr = new InputStreamReader(fis);

				BufferedReader bufferedReader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line;
				// Lines are joined with no separator. The method returns null when the file is
				// absent and the exception's text when reading fails.
				while ((line = bufferedReader.readLine()) != null) 
					sb.append(line);
				bufferedReader.close();

				data = sb.toString();
			}
		} 
		catch(Exception e)
		{
			data = e.toString();
		}

		return data;
	}

	private boolean isFileExists(String fileName)
	{
		File file = currentActivity.getFileStreamPath(fileName);
		if(file.exists())
			return true;
		else
			return false;
	}

}
