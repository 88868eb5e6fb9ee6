/*
 * Runs the app as a single Robolectric test so that it lives inside the sandbox, then lets a user
 * drive it one typed action at a time. Each action changes the top screen, a dialog or a bridge.
 * Then settle() does the work of the system: it drains the queued service and activity starts and
 * stops until a pass changes nothing. show() then prints the result. The stack of activity
 * controllers, the one FlashlightService controller, the running start id and the last toast and
 * dialog already printed are the state these steps share.
 */
package com.torreZa.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android, the app's host: not a test. It starts the app under Robolectric as the
 * home screen does, on a device with a camera flash and a network, and reads one user action a
 * line from standard input (see README.md). Run it with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	/**
	 * The order in which press() looks for a button label and show() prints the buttons: positive,
	 * neutral, negative.
	 */
	private static final int[] BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
	/**
	 * Matches a script call such as JSInterface.getText('blinking'), which gives groups
	 * JSInterface, getText and 'blinking'. The greedy last group runs to the final closing
	 * parenthesis.
	 */
	private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
	/**
	 * The top screen is at the head: open() pushes, and a finishing or relaunched screen is
	 * popped.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private ServiceController<FlashlightService> service;
	/**
	 * Grows by one for each start command, so the first start gets id 1 and later ones 2, 3 and so
	 * on.
	 */
	private int startId;
	/**
	 * The toast and dialog show() last printed, compared by identity so that each new one is
	 * printed only once.
	 */
	private Toast toast;
	private AlertDialog dialog;

	public static void main(String[] args)
	{
		// JUnitCore gives the run Robolectric's sandbox.
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		// The flash feature must be set before launch so that the first screen already sees a
		// device with a flash.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		launch();
		settle();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Input ends when the app kills its own process, for example through its close menu item,
		// or when standard input is exhausted.
		while (!ShadowProcess.wasKilled(Process.myPid()) && (line = in.readLine()) != null)
		{
			if (line.isBlank())
				continue;
			act(line.trim());
			settle();
			show();
		}
		System.out.println(ShadowProcess.wasKilled(Process.myPid()) ? "The process has ended." : "End of input.");
	}

	private void launch()
	{
		// Tears down every open screen in lifecycle order, so that a relaunch leaves a single new
		// MainActivity on the stack.
		while (!screens.isEmpty())
			screens.pop().pause().stop().destroy();
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private void act(String line) throws Exception
	{
		Activity top = screens.isEmpty() ? null : screens.peek().get();
		Matcher call = CALL.matcher(line);
		// The order of the checks matters. Only "launch" and "wait N" work with no screen open,
		// and "wait 500" sleeps 500 ms so that timed work such as blinking can run.
		if (line.equals("launch"))
			launch();
		else if (top == null && !line.startsWith("wait "))
			System.out.println("No screen of the app is open: type launch.");
		else if (line.equals("back"))
			top.onBackPressed();
		else if (line.startsWith("menu "))
			selectMenuItem(top, line.substring(5));
		else if (line.startsWith("wait "))
			Thread.sleep(Long.parseLong(line.substring(5).trim()));
		else if (line.startsWith("press "))
			press(line.substring(6));
		else if (call.matches())
			callBridge(top, call.group(1), call.group(2), call.group(3).trim());
		else
			System.out.println("Unknown action: " + line);
	}

	private void selectMenuItem(Activity activity, String title)
	{
		// Builds a fresh menu from the screen's own onCreateOptionsMenu on each call and selects
		// the first item whose title matches exactly.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title))
			{
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		System.out.println("This screen has no menu item " + title + ".");
	}

	private void press(String text)
	{
		// Only the most recent dialog is searched, and only while it still shows; a dismissed
		// dialog has no buttons to press.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		if (shown != null && shown.isShowing())
			for (int which : BUTTONS)
			{
				Button button = shown.getButton(which);
				if (button != null && button.getText().toString().equals(text))
				{
					button.performClick();
					return;
				}
			}
		System.out.println("No dialog button " + text + ".");
	}

	/** The call a page's script makes on a bridge of the top screen's WebView. */
	private void callBridge(Activity activity, String name, String methodName, String argument) throws Exception
	{
		WebView webView = activity.findViewById(R.id.webview);
		Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface(name);
		if (bridge == null)
		{
			System.out.println("This screen has no bridge " + name + ".");
			return;
		}
		// Takes at most one String argument. One leading and one trailing quote are stripped, so
		// 'a.b' and "a.b" both become a.b, and empty parentheses call a method with no arguments.
		Object[] arguments = argument.isEmpty() ? new Object[0] : new Object[] {argument.replaceAll("^['\"]|['\"]$", "")};
		// Only public methods with the annotation and a matching argument count can be called, as
		// from a page. getMethods() has no set order, so if several such methods share a name, any
		// one of them may be called.
		for (Method method : bridge.getClass().getMethods())
			if (method.getName().equals(methodName) && method.getParameterCount() == arguments.length
					&& method.isAnnotationPresent(JavascriptInterface.class))
			{
				Object value = method.invoke(bridge, arguments);
				if (method.getReturnType() != void.class)
					System.out.println("= " + value);
				return;
			}
		System.out.println(name + " has no method " + methodName + " with " + arguments.length + " argument(s).");
	}

	/** What Android does after each action: runs and stops services, opens and closes screens. */
	private void settle()
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Repeats whole passes, because an opened screen or a started service can queue further
		// starts.
		boolean changed = true;
		while (changed)
		{
			// Runs the tasks posted to the main looper first, so that their starts and finishes
			// are queued before the queues are read.
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Intent intent;
			// Every queued stop is drained, and the single service is destroyed once. Stops are
			// handled before starts in each pass, and they do not count as a change.
			while (app.getNextStoppedService() != null)
				if (service != null)
				{
					service.destroy();
					service = null;
				}
			while ((intent = app.getNextStartedService()) != null)
			{
				// One controller is kept, as Android keeps one service instance: a later start
				// delivers its intent to the same service under the next start id.
				if (service == null)
					service = Robolectric.buildService(FlashlightService.class, intent).create();
				service.withIntent(intent).startCommand(0, ++startId);
				changed = true;
			}
			while ((intent = app.getNextStartedActivity()) != null)
			{
				// Intents for this package open a new screen, and the screen below is only paused.
				// Others, such as a market link, are reported as leaving the app.
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				{
					if (!screens.isEmpty())
						screens.peek().pause();
					open(intent);
				}
				else
					System.out.println("Leaves the app: " + intent.getAction() + " " + intent.getDataString());
				changed = true;
			}
			// A finishing top screen is destroyed and the one beneath it is resumed; this is how
			// back and finish() close a screen.
			if (!screens.isEmpty() && screens.peek().get().isFinishing())
			{
				screens.pop().pause().stop().destroy();
				if (!screens.isEmpty())
					screens.peek().resume();
				changed = true;
			}
		}
	}

	private void open(Intent intent)
	{
		try
		{
			// The screen class comes from the intent's component name; setup() carries it through
			// create, start and resume.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screens.push(Robolectric.buildActivity(screen, intent).setup());
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("The app has no screen " + intent.getComponent().getClassName() + ".");
		}
	}

	/** What the user sees: the top screen and its page, the light, a new toast or dialog. */
	private void show()
	{
		if (screens.isEmpty())
			System.out.println("Screen: home (the app is not open)");
		else
		{
			Activity top = screens.peek().get();
			WebView webView = top.findViewById(R.id.webview);
			System.out.println("Screen: " + top.getClass().getSimpleName() + ", page: " + (webView == null ? "none" : shadowOf(webView).getLastLoadedUrl()));
		}
		// The light shows as lit while the service holds an unreleased camera, and the line prints
		// its current flash mode, so blinking appears as either torch or off.
		Camera camera = service == null ? null : ReflectionHelpers.getField(service.get(), "camera");
		boolean lit = camera != null && !shadowOf(camera).isReleased();
		System.out.println("Light: " + (lit ? camera.getParameters().getFlashMode() : "off"));
		if (ShadowToast.getLatestToast() != toast)
		{
			toast = ShadowToast.getLatestToast();
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (ShadowAlertDialog.getLatestAlertDialog() != dialog)
		{
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Each line of the message is indented by two spaces under the title.
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage().toString().replace("\n", "\n  "));
			for (int which : BUTTONS)
				System.out.print("  [" + dialog.getButton(which).getText() + "]");
			System.out.println();
		}
	}
}
