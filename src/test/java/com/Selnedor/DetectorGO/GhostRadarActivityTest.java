/*
 * Drives GhostRadarActivity under Robolectric with native graphics, checking its states, drawing,
 * sounds and dialogs from the outside. launch builds the activity and caches the radar view, the
 * screen size and the settings row height. frames paints that view into an off-screen bitmap,
 * which advances the animation one step per call, and pixel reads the bitmap back. Touches and
 * keys go through the activity's own dispatch at coordinates derived from ladoBoton and fila, and
 * private members are reached by reflection through get, set and call. estadoAplicacion,
 * interstitial and sonidos are static, so every test launches afresh, and stopThread stops the
 * radar's background thread after each test.
 */
package com.Selnedor.DetectorGO;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusOneButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhostRadarActivityTest {

	private static final String STORE = "https://play.google.com/store/apps/details?id=";
	/**
	 * These are the expected coordinates of a ghost that starts at 0,0 after one
	 * actualizarFantasmas call, indexed by (seconds / 5 + 3k) % 12 for ghost k. They are compared
	 * exactly.
	 */
	private static final int[] DIR_X = { 0, 3, 6, 9, 10, 3, 0, -3, -6, -9, -6, -3 };
	private static final int[] DIR_Y = { 9, 16, 3, 0, -3, -6, -9, -6, -3, 0, 3, 6 };

	private ActivityController<GhostRadarActivity> controller;
	private GhostRadarActivity activity;
	private View radar;
	private int W, H, fila;
	/**
	 * This is the off-screen target that frames draws into, sized to the full screen so that
	 * screen coordinates and bitmap coordinates match.
	 */
	private Bitmap pantalla;

	/**
	 * setup runs create, start, resume and the first layout. The radar view is taken as the first
	 * child of contenedor, so a layout that moves it breaks every test.
	 */
	private void launch() {
		controller = Robolectric.buildActivity(GhostRadarActivity.class).setup();
		activity = controller.get();
		radar = ((ViewGroup) activity.findViewById(R.id.contenedor)).getChildAt(0);
		W = activity.anchoPantalla;
		H = activity.altoPantalla;
		// fila is the height of one settings row: the screen minus its top tenth, split into five.
		// For example, H 800 gives (800 - 80) / 5 = 144.
		fila = (H - H / 10) / 5;
		pantalla = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Sets the radar view's _run flag to false, which the tests use to stop its background thread,
	 * then waits 20 ms before the next launch. Tests also call it part-way through so they can
	 * drive the ghost list by hand. radar is null only if launch never ran.
	 */
	@After
	public void stopThread() throws Exception {
		if (radar != null)
			set(radar, "_run", false);
		Thread.sleep(20);
	}

	/**
	 * Each call draws the whole radar view once. The tests count animation steps in these calls;
	 * for example, 85 of them complete a power fade.
	 */
	private void frames(int n) {
		for (int i = 0; i < n; i++)
			radar.draw(new Canvas(pantalla));
	}

	/**
	 * The event goes through the activity's own dispatch with zero times and zero meta state, so
	 * the activity's routing decides what handles it.
	 */
	private void touch(int action, float x, float y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * The power button is a ladoBoton square in the bottom-left corner, and this taps its centre.
	 * The settings button is the same square in the bottom-right corner.
	 */
	private void tapPower() {
		tap(activity.ladoBoton / 2, H - activity.ladoBoton / 2);
	}

	private void openSettings() {
		tap(W - activity.ladoBoton / 2, H - activity.ladoBoton / 2);
	}

	/** A tap on the settings row k, counted from the bottom: 0 skins, 1 info, 2 sounds, 3 rate. */
	private void tapRow(int k) {
		// Taps the middle of the row. Row k spans H - (k + 1) * fila to H - k * fila; for example,
		// k 2 with fila 144 and H 800 taps y 800 - 288 - 72 = 440, inside 368 to 512.
		tap(W / 2, H - k * fila - fila / 2);
	}

	/**
	 * 85 frames is the length of the fade-in: the power test shows the state is still CARGANDO
	 * after 84 frames and becomes PRENDIDO at the 85th.
	 */
	private void turnOn() {
		tapPower();
		frames(85);
		assertEquals(GhostRadarActivity.ESTADO_PRENDIDO, GhostRadarActivity.estadoAplicacion);
	}

	/**
	 * Sends both halves of a back press, so a handler on either key-down or key-up sees it.
	 */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Reads SoundManager's private pool from the static sonidos, so that Robolectric's shadow can
	 * report which raw resources were played.
	 */
	private ShadowSoundPool sounds() throws Exception {
		return shadowOf((SoundPool) get(GhostRadarActivity.sonidos, "mSoundPool"));
	}

	private int pixel(int x, int y) {
		return pantalla.getPixel(x, y);
	}

	/** The pixel of a settings row's picture at the place where the tests read the screen. */
	private int row(Bitmap b) {
		// Comparisons against this pixel expect the row picture to be drawn at full size from the
		// screen's left edge, so that column W / 10 lines up on both sides.
		return b.getPixel(W / 10, b.getHeight() / 2);
	}

	private static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Runs the work queued on the main looper, such as dialog dismissals and the interstitial's
	 * show, which happens only after a settings tap.
	 */
	private void idle() {
		shadowOf(activity.getMainLooper()).idle();
	}

	/**
	 * Pops the next started intent, so each call consumes one. It returns null when none is
	 * pending.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * A Class target looks up a static field declared on that class. Any other object looks up its
	 * runtime class, and getDeclaredField never searches superclasses.
	 */
	private static Field field(Object target, String name) throws Exception {
		Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object get(Object target, String name) throws Exception {
		// A static field is read with a null receiver.
		return field(target, name).get(target instanceof Class ? null : target);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	/**
	 * Matches methods by name and argument count only, taking the first declared method found in
	 * the runtime class. Primitive arguments such as an int second are boxed here and unboxed by
	 * invoke.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Replaces the contents of the activity's ghost list in place, so any code already holding
	 * fantasmas sees the new ghosts.
	 */
	private void ghosts(Fantasma... list) {
		activity.fantasmas.clear();
		activity.fantasmas.addAll(Arrays.asList(list));
	}

	// Start
	@Test
	public void startsFullScreenWithTheRadarOffOnSkin2() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GhostRadarActivity.class.getName(), launcher.getComponent().getClassName());
		launch();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View decor = activity.getWindow().getDecorView();
		assertEquals(decor.getWidth(), radar.getWidth());
		assertEquals(decor.getHeight(), radar.getHeight());
		assertEquals(GhostRadarActivity.SKIN_2, activity.skinSeleccionado);
		assertEquals(GhostRadarActivity.ESTADO_APAGADO, GhostRadarActivity.estadoAplicacion);
		// One frame is enough for the off state to be drawn.
		frames(1);
		int lado = (int) activity.ladoBoton;
		// A pixel an eighth of the way down each button is compared. The screen row adds 1, so the
		// button bitmaps are expected with their top edge at H - lado + 1.
		assertEquals(activity.botonPlayOff.getPixel(lado / 2, lado / 8), pixel(lado / 2, H - lado + lado / 8 + 1));
		assertEquals(activity.botonConfigOn.getPixel(lado / 2, lado / 8), pixel(W - lado / 2, H - lado + lado / 8 + 1));
		// Two probes sit just under the top tenth: column 0 must read strongly green and column W
		// / 20 must have little green.
		assertTrue(Color.green(pixel(0, H / 10 + 1)) > 100);
		assertTrue(Color.green(pixel(W / 20, H / 10 + 2)) < 50);
	}

	// Help on first launch
	@Test
	public void helpShowsUntilDontShowAgain() throws Exception {
		// The help dialog opens at every launch. The positive button only closes it, while the
		// negative button stores "0" under ayuda_ghost in PERFIL_GHOST.
		launch();
		AlertDialog ayuda = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ayuda.isShowing());
		assertEquals("Info", shadowOf(ayuda).getTitle().toString());
		ayuda.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(ayuda.isShowing());
		// Each launch starts another radar thread, so the previous one is stopped first.
		stopThread();

		launch();
		ayuda = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ayuda.isShowing());
		ayuda.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ayuda.isShowing());
		assertEquals("0", activity.getSharedPreferences("PERFIL_GHOST", Context.MODE_PRIVATE).getString("ayuda_ghost", null));
		stopThread();

		launch();
		// With "0" stored, the third launch opens no dialog, so the latest dialog is still the one
		// closed before.
		assertSame(ayuda, ShadowDialog.getLatestDialog());
	}

	// Power
	@Test
	public void powerButtonFadesTheRadarInAndOut() throws Exception {
		launch();
		// One tap both sets encendido and starts the fade in state CARGANDO, and it plays the
		// power-on sound at once.
		tapPower();
		assertTrue(activity.encendido);
		assertTrue(sounds().wasResourcePlayed(R.raw.encendido));
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		frames(1);
		// The fade adds 3 to the alpha per frame: 1 frame gives 3, 84 frames give 252, and the
		// 85th frame gives 255, when the state turns PRENDIDO.
		assertEquals(3, activity.transparencia);
		frames(83);
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		frames(1);
		assertEquals(GhostRadarActivity.ESTADO_PRENDIDO, GhostRadarActivity.estadoAplicacion);
		assertEquals(255, activity.transparencia);

		tapPower();
		assertFalse(activity.encendido);
		assertTrue(sounds().wasResourcePlayed(R.raw.apagar));
		// Switching off runs the same 85-frame fade back down to 0 and then sets APAGADO.
		frames(85);
		assertEquals(GhostRadarActivity.ESTADO_APAGADO, GhostRadarActivity.estadoAplicacion);
		assertEquals(0, activity.transparencia);

		// A press counts only if both down and up fall on the button. Down at mid-screen and up on
		// the button leaves encendido false, although the state reads CARGANDO.
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		touch(MotionEvent.ACTION_UP, activity.ladoBoton / 2, H - activity.ladoBoton / 2);
		assertFalse(activity.encendido);
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);

		// Down on the button and up elsewhere also switches nothing, and it clears
		// encendidoPulsado.
		touch(MotionEvent.ACTION_DOWN, activity.ladoBoton / 2, H - activity.ladoBoton / 2);
		touch(MotionEvent.ACTION_UP, W / 2, H / 2);
		assertFalse(activity.encendido);
		assertFalse(activity.encendidoPulsado);
	}

	// Ghosts from the clock
	@Test
	public void threadRemovesAGhostLeavingTheRadarAndRebuildsThem() throws Exception {
		launch();
		stopThread();
		// A ghost at max + 10 on both axes lies outside the radar, so one update removes it.
		ghosts(new Fantasma(activity.max + 10, activity.max + 10, 0, 0f));
		set(radar, "_run", true);
		Thread hilo = new Thread((Runnable) radar);
		long fin = System.currentTimeMillis() + 30000;
		synchronized (radar) { // held as onDraw holds it: the thread waits to change the list
			hilo.start();
			// Waits until the thread blocks on the radar's monitor, which shows it takes that lock
			// before it changes the list. While the thread is blocked the ghost is still there.
			while (hilo.getState() != Thread.State.BLOCKED && !activity.fantasmas.isEmpty()
					&& System.currentTimeMillis() < fin)
				Thread.sleep(50);
			assertEquals(1, activity.fantasmas.size());
			assertEquals(Thread.State.BLOCKED, hilo.getState());
		}
		// Once the lock is released, the thread removes the ghost.
		while (!activity.fantasmas.isEmpty() && System.currentTimeMillis() < fin)
			Thread.sleep(50);
		assertTrue(activity.fantasmas.isEmpty());
		long vacio = System.currentTimeMillis();
		fin = vacio + 60000;
		// The thread then refills the list, but no sooner than 9 s after it was emptied. The 60 s
		// limit keeps the test from hanging.
		while (activity.fantasmas.isEmpty() && System.currentTimeMillis() < fin)
			Thread.sleep(50);
		assertFalse(activity.fantasmas.isEmpty());
		assertTrue(System.currentTimeMillis() - vacio >= 9000);
	}

	@Test
	public void crearFantasmasFollowsTheClock() throws Exception {
		launch();
		stopThread();
		Date antes, despues;
		// Repeats until the call starts and ends within the same second, so the expected count
		// uses the same clock reading that crearFantasmas saw.
		do {
			antes = new Date();
			call(activity, "crearFantasmas");
			despues = new Date();
		} while (antes.getSeconds() != despues.getSeconds());
		int h = antes.getHours(), s = antes.getSeconds();
		// There are no ghosts in the first half of minutes 1, 4, 7 and so on. Otherwise there is 1
		// from 9:00 to 21:59, 2 from 3:00 to 8:59 and from 22:00, and 3 from 0:00 to 2:59. For
		// example, 10:04:20 gives 0 and 10:05:20 gives 1.
		int esperado = antes.getMinutes() % 3 == 1 && s < 30 ? 0 : h >= 9 && h <= 21 ? 1 : h >= 3 ? 2 : 3;
		assertEquals(esperado, activity.fantasmas.size());
		// Ghost k must sit exactly where dameFantasma(k + 1) puts it for the same second.
		for (int k = 0; k < esperado; k++) {
			Fantasma f = (Fantasma) call(activity, "dameFantasma" + (k + 1), s);
			assertEquals(f.getPosX(), activity.fantasmas.get(k).getPosX(), 0f);
			assertEquals(f.getPosY(), activity.fantasmas.get(k).getPosY(), 0f);
		}
	}

	@Test
	public void dameFantasmaShiftsCoordinatesBelowMinByMin() throws Exception {
		launch();
		float[][] tablas = { GhostRadarActivity.relX1, GhostRadarActivity.relY1, GhostRadarActivity.relX2,
				GhostRadarActivity.relY2, GhostRadarActivity.relX3, GhostRadarActivity.relY3 };
		for (int k = 0; k < 3; k++)
			for (int s = 0; s < 60; s++) {
				Fantasma f = (Fantasma) call(activity, "dameFantasma" + (k + 1), s);
				// A position is max times the table entry for that second, and a coordinate below
				// min is then shifted up by min. For example, with min 20, an x of 12 becomes 32
				// while an x of 25 stays 25.
				float x = activity.max * tablas[2 * k][s], y = activity.max * tablas[2 * k + 1][s];
				assertEquals(x < activity.min ? x + activity.min : x, f.getPosX(), 0f);
				assertEquals(y < activity.min ? y + activity.min : y, f.getPosY(), 0f);
			}
	}

	@Test
	public void actualizarFantasmasMovesThreeGhostsByTheSecondAndRemovesOneLeaving() throws Exception {
		launch();
		stopThread();
		Date antes, despues;
		// Rebuilds the four ghosts each time and repeats until the call starts and ends within the
		// same five-second slot, because the slot picks the direction.
		do {
			ghosts(new Fantasma(0, 0, 0, 0f), new Fantasma(0, 0, 0, 0f), new Fantasma(0, 0, 0, 0f),
					new Fantasma(0, 0, 0, 0f));
			antes = new Date();
			call(radar, "actualizarFantasmas");
			despues = new Date();
		} while (antes.getSeconds() / 5 != despues.getSeconds() / 5);
		// Slot i = seconds / 5 runs from 0 to 11, and ghost k reads entry (i + 3k) % 12. For
		// example, at 37 s i is 7, so the three ghosts read entries 7, 10 and 1.
		int i = antes.getSeconds() / 5;
		for (int k = 0; k < 3; k++) {
			int d = (i + 3 * k) % 12;
			assertEquals(DIR_X[d], activity.fantasmas.get(k).getPosX(), 0f);
			assertEquals(DIR_Y[d], activity.fantasmas.get(k).getPosY(), 0f);
		}
		// Only the first three ghosts move, so the fourth keeps x 0.
		assertEquals(0f, activity.fantasmas.get(3).getPosX(), 0f);

		// Removing a ghost that has left the radar happens within the same update call.
		ghosts(new Fantasma(activity.max + 10, activity.max + 10, 0, 0f));
		call(radar, "actualizarFantasmas");
		assertTrue(activity.fantasmas.isEmpty());
	}

	// Detection
	@Test
	public void sweepShowsAndFadesAGhostWithABeep() throws Exception {
		launch();
		stopThread();
		// Feeds an azimuth of 0 through the float[] overload of onSensorChanged before the radar
		// is switched on.
		activity.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] { 0, 0, 0 });
		turnOn();
		// Starting from a sweep angle of 0 makes the frame counts below repeatable.
		while (activity.anguloBarrido != 0)
			frames(1);
		Fantasma fantasma = new Fantasma(10, 10, 0, 0f);
		ghosts(fantasma);
		sounds().clearPlayed();
		while (!fantasma.isMostrado())
			frames(1);
		// A ghost at 10,10 lies at 135 degrees according to dameGrados. It first shows at sweep
		// angle 141 with alpha 250, using sprite f0, and one beep plays.
		assertEquals(141, activity.anguloBarrido);
		assertEquals(250, fantasma.getTransparencia());
		assertTrue(sounds().wasResourcePlayed(R.raw.beep));
		assertEquals(centre(activity.f0), centre(activity.fantasmaC));
		// The alpha drops 5 per frame, so 6 frames after 250 give 220 and the sprite is f1. By 30
		// frames the sprite is f5, and 51 frames after it appeared the ghost is hidden.
		frames(6);
		assertEquals(220, fantasma.getTransparencia());
		assertEquals(centre(activity.f1), centre(activity.fantasmaC));
		frames(24);
		assertEquals(centre(activity.f5), centre(activity.fantasmaC));
		frames(21);
		assertFalse(fantasma.isMostrado());
		// The next pass shows the ghost again with another beep, making two beeps in all.
		while (activity.anguloBarrido != 0)
			frames(1);
		while (!fantasma.isMostrado())
			frames(1);
		assertEquals(2, sounds().getResourcePlaybacks(R.raw.beep).size());
	}

	@Test
	public void dameGradosByQuadrant() throws Exception {
		launch();
		assertEquals(135, (double) call(radar, "dameGrados", new Fantasma(10, 10, 0, 0f)), 1e-9);
		assertEquals(45, (double) call(radar, "dameGrados", new Fantasma(10, -10, 0, 0f)), 1e-9);
		assertEquals(225, (double) call(radar, "dameGrados", new Fantasma(-10, 10, 0, 0f)), 1e-9);
		assertEquals(315, (double) call(radar, "dameGrados", new Fantasma(-10, -10, 0, 0f)), 1e-9);
		assertEquals(0, (double) call(radar, "dameGrados", new Fantasma(0, 10, 0, 0f)), 1e-9);
	}

	// Compass
	@Test
	public void compassSetsTheAzimuthUntilStopped() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is registered before launch so that the activity finds it when it
		// subscribes.
		Sensor orientacion = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientacion);
		launch();
		// Sends thirty readings of azimuth 90, 20 ms apart by timestamp. valorBrujula must end
		// within 1 degree of 90.
		for (int k = 1; k <= 30; k++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientacion)
					.setValues(new float[] { 90, 0, 0 }).setTimestamp(k * 20_000_000L).build());
		assertEquals(90f, (float) get(GhostRadarActivity.class, "valorBrujula"), 1f);
		// Pausing and stopping the activity must unregister every sensor listener.
		controller.pause().stop();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	// Settings screen
	@Test
	public void settingsButtonOpensSettingsAndTheInterstitial() throws Exception {
		launch();
		openSettings();
		assertEquals(GhostRadarActivity.ESTADO_CONFIGURACION, GhostRadarActivity.estadoAplicacion);
		// The interstitial is still loaded right after the tap. It is shown only once the looper
		// runs, and the stub marks the show by clearing its loaded flag.
		assertTrue(GhostRadarActivity.interstitial.isLoaded());
		idle();
		assertFalse(GhostRadarActivity.interstitial.isLoaded());
		frames(1);
		// The header row sits just below the top tenth. Rate, sounds, info and skins follow, and
		// the skins row is the last one at the bottom.
		int x = W / 10;
		assertEquals(row(activity.headerConfig), pixel(x, H / 10 + fila / 2));
		assertEquals(row(activity.menuRate), pixel(x, H - 3 * fila - fila / 2));
		assertEquals(row(activity.menuSonidosOn), pixel(x, H - 2 * fila - fila / 2));
		assertEquals(row(activity.menuInfo), pixel(x, H - fila - fila / 2));
		assertEquals(row(activity.menuSkins), pixel(x, H - fila / 2));
	}

	// Skins
	@Test
	public void skinsRowPicksASkin() throws Exception {
		launch();
		openSettings();
		tapRow(0);
		assertEquals(GhostRadarActivity.ESTADO_SKINS, GhostRadarActivity.estadoAplicacion);
		// Choosing a skin recycles the previous radar bitmap and loads a new one, which is checked
		// by its centre colour. The choice shows a toast and returns to settings.
		Bitmap radarAntes = activity.radar;
		// A tap at W / 2 on the first grid row picks the middle cell, which is skin 1 in the grid
		// of the next test.
		tap(W / 2, H / 10 + 5);
		assertEquals(GhostRadarActivity.SKIN_1, activity.skinSeleccionado);
		assertTrue(radarAntes.isRecycled());
		assertEquals(Color.parseColor("#6a1b9a"), centre(activity.radar));
		assertEquals("Skin changed!", ShadowToast.getTextOfLatestToast());
		assertEquals(GhostRadarActivity.ESTADO_CONFIGURACION, GhostRadarActivity.estadoAplicacion);
	}

	@Test
	public void skinsGridAndSkin8KeepsTheRing() throws Exception {
		launch();
		// Each cell of the 3 by 3 grid below the top tenth is W / 3 wide and (H - H / 10) / 3
		// tall, and this table gives the skin number of each cell.
		int[][] grid = { { 3, 1, 5 }, { 6, 4, 0 }, { 2, 7, 8 } };
		int alto = (H - H / 10) / 3;
		for (int r = 0; r < 3; r++)
			for (int col = 0; col < 3; col++) {
				// The state is set directly because each pick leaves the skins screen.
				GhostRadarActivity.estadoAplicacion = GhostRadarActivity.ESTADO_SKINS;
				Bitmap aro = activity.aro;
				tap(col * W / 3 + W / 6, H / 10 + r * alto + alto / 2);
				assertEquals(grid[r][col], activity.skinSeleccionado);
				// Every skin except 8 replaces the ring bitmap, while skin 8 keeps the one before
				// it. The current ring must never be a recycled bitmap.
				assertEquals(grid[r][col] == 8, aro == activity.aro);
				assertFalse(activity.aro.isRecycled());
			}
		// The loop ends on skin 8. Skin 3, picked next, must draw a sweep that is pixel-identical
		// to skin 8's.
		Bitmap barrido8 = activity.barrido.copy(Bitmap.Config.ARGB_8888, false);
		GhostRadarActivity.estadoAplicacion = GhostRadarActivity.ESTADO_SKINS;
		tap(W / 6, H / 10 + alto / 2);
		assertEquals(GhostRadarActivity.SKIN_3, activity.skinSeleccionado);
		assertTrue(activity.barrido.sameAs(barrido8));
	}

	// Info
	@Test
	public void infoRowShowsTheInfoDialog() {
		launch();
		openSettings();
		tapRow(1);
		// Unlike the start-up help, the info dialog (id 1) shows only its positive button.
		AlertDialog info = (AlertDialog) shadowOf(activity).getDialogById(1);
		assertTrue(info.isShowing());
		assertEquals(View.VISIBLE, info.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, info.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	// Sounds
	@Test
	public void soundsRowMutesAndUnmutes() throws Exception {
		launch();
		openSettings();
		tapRow(2);
		frames(1);
		// Muting swaps the sounds row picture for menuSonidosOff.
		assertEquals(row(activity.menuSonidosOff), pixel(W / 10, H - 2 * fila - fila / 2));
		back();
		frames(1);
		sounds().clearPlayed();
		tapPower();
		// While sounds are muted, neither the power-on sound nor the button click plays.
		assertFalse(sounds().wasResourcePlayed(R.raw.encendido));
		assertFalse(sounds().wasResourcePlayed(R.raw.button));
		frames(85);
		openSettings();
		tapRow(2);
		frames(1);
		assertEquals(row(activity.menuSonidosOn), pixel(W / 10, H - 2 * fila - fila / 2));
		// The last two taps mute and then unmute again, and after them the click must have been
		// heard.
		tapRow(2);
		tapRow(2);
		assertTrue(sounds().wasResourcePlayed(R.raw.button));
	}

	// Rate
	@Test
	public void rateRowOpensTheStorePage() {
		launch();
		openSettings();
		tapRow(3);
		Intent rate = started();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(STORE + "com.Selnedor.DetectorGO", rate.getDataString());
	}

	// Back from settings
	@Test
	public void headerGoesBackKeepingTheFade() throws Exception {
		launch();
		turnOn();
		openSettings();
		sounds().clearPlayed();
		// H / 10 + fila - 1 is the header row's last pixel. Leaving settings there plays no
		// power-off sound, and because the radar stayed on, one frame takes the state from
		// CARGANDO back to PRENDIDO.
		tap(W / 2, H / 10 + fila - 1);
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		assertFalse(sounds().wasResourcePlayed(R.raw.apagar));
		frames(1);
		assertEquals(GhostRadarActivity.ESTADO_PRENDIDO, GhostRadarActivity.estadoAplicacion);
	}

	@Test
	public void settingsBands() throws Exception {
		launch();
		GhostRadarActivity.estadoAplicacion = GhostRadarActivity.ESTADO_CONFIGURACION;
		// Taps one pixel either side of the rate row's top edge and of the border between the info
		// and skins rows, pinning where each band starts. A tap exactly at H / 10 + fila still
		// leaves settings.
		tap(W / 2, H - 4 * fila - 1);
		assertEquals(GhostRadarActivity.ESTADO_CONFIGURACION, GhostRadarActivity.estadoAplicacion);
		assertNull(started());
		tap(W / 2, H - 4 * fila + 1);
		assertNotNull(started());
		tap(W / 2, H - fila - 1);
		assertTrue(shadowOf(activity).getDialogById(1).isShowing());
		tap(W / 2, H - fila + 1);
		assertEquals(GhostRadarActivity.ESTADO_SKINS, GhostRadarActivity.estadoAplicacion);
		GhostRadarActivity.estadoAplicacion = GhostRadarActivity.ESTADO_CONFIGURACION;
		tap(W / 2, H / 10 + fila);
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
	}

	// Options menu
	@Test
	public void optionsMenu() {
		launch();
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("Info", menu.findItem(1).getTitle().toString());
		assertEquals("Rate", menu.findItem(2).getTitle().toString());
		shadowOf(activity).clickMenuItem(1);
		assertTrue(shadowOf(activity).getDialogById(1).isShowing());
		// Item 2 opens the store page for this package and also finishes the activity.
		shadowOf(activity).clickMenuItem(2);
		assertTrue(activity.isFinishing());
		assertEquals(STORE + "com.Selnedor.DetectorGO", started().getDataString());
		// Item 5 opens the developer's page on the store.
		shadowOf(activity).clickMenuItem(5);
		assertTrue(started().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
	}

	// Back key
	@Test
	public void backKeyStepsBackThenAsksToQuit() {
		launch();
		openSettings();
		tapRow(0);
		// Back steps from skins to settings, then from settings to the radar in state CARGANDO.
		back();
		assertEquals(GhostRadarActivity.ESTADO_CONFIGURACION, GhostRadarActivity.estadoAplicacion);
		back();
		assertEquals(GhostRadarActivity.ESTADO_CARGANDO, GhostRadarActivity.estadoAplicacion);
		back();
		// The third back press opens the quit dialog, id 3. Its negative button keeps the activity
		// open and its positive button finishes it.
		AlertDialog salir = (AlertDialog) shadowOf(activity).getDialogById(3);
		assertTrue(salir.isShowing());
		salir.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(salir.isShowing());
		assertFalse(activity.isFinishing());
		// Back reopens the same managed dialog, so salir still refers to the dialog that is now
		// showing.
		back();
		salir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	// Get-pro dialog
	@Test
	public void getProDialog() {
		launch();
		activity.showDialog(4);
		AlertDialog pro = (AlertDialog) shadowOf(activity).getDialogById(4);
		// The negative button only closes the get-pro dialog and starts nothing.
		pro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(pro.isShowing());
		assertNull(started());
		// showDialog with the same id shows the cached dialog again, so pro is still valid. Its
		// positive button opens the pro app's store page.
		activity.showDialog(4);
		pro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(STORE + "ghost.ghostdetectorpro", started().getDataString());
	}

	// Ads and +1
	@Test
	public void bannerAndInterstitialOnce() {
		launch();
		ViewGroup publicidad = activity.findViewById(R.id.publicidad);
		assertTrue(publicidad.getChildAt(0) instanceof AdView);
		assertTrue(activity.mPlusOneButton instanceof PlusOneButton);
		// The interstitial is loaded at launch and shown on the first settings visit.
		assertTrue(GhostRadarActivity.interstitial.isLoaded());
		openSettings();
		idle();
		assertFalse(GhostRadarActivity.interstitial.isLoaded());
		back();
		// Even after it is reloaded by hand, the second settings visit leaves it loaded, so it is
		// shown once per run.
		GhostRadarActivity.interstitial.loadAd(null);
		openSettings();
		idle();
		assertTrue(GhostRadarActivity.interstitial.isLoaded());
	}

	// Shut-down
	@Test
	public void destroyRecyclesAndKillsTheProcess() {
		launch();
		Bitmap[] imagenes = { activity.f0, activity.radar, activity.barrido, activity.fondo, activity.aro,
				activity.skins, activity.menuSkins, activity.botonPlayOff };
		// Destroying the activity must recycle each of these bitmaps and kill the process, which
		// ShadowProcess records instead of exiting.
		controller.pause().stop().destroy();
		for (Bitmap b : imagenes)
			assertTrue(b.isRecycled());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
