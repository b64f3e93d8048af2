/*
 * Runs a full-screen radar animation that shows ghost contacts whose positions come from the clock
 * and fixed tables, turned by the device's compass heading. onCreate measures the screen, scales
 * every bitmap to it, loads the sounds and adds a RadarView. That view's onDraw repaints and calls
 * invalidate for the next frame, picking a painter from the static estadoAplicacion state. Touches
 * on the view move the state between off, loading, on, settings and skins, while a thread started
 * by the view moves or regenerates the ghost list under the view's lock. The orientation sensor
 * writes the heading the painters read, and onDestroy recycles the bitmaps and ends the process.
 */
package com.Selnedor.DetectorGO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The activity is its own sensor listener, so onResume and onStop register and unregister this
 * instance; most fields are package-private or static so the inner RadarView and its thread read
 * them directly.
 */
public class GhostRadarActivity extends Activity implements SensorListener {

	/**
	 * Ad unit ids, the first for the banner and the second for the interstitial, both set in
	 * onCreate.
	 */
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String MY_AD_UNIT_ID_GRANDE = "ca-app-pub-0000000000000000/1111111111";
	private SensorManager mSensorManager;
	private RadarView vistaRadar;

	/**
	 * Screen states stored in estadoAplicacion; ejecutandoRadar picks a painter and onTouchEvent a
	 * touch handler from the current one. In the shown code only iniciarTransicion and touchSkins
	 * assign it.
	 */
	public static final int ESTADO_APAGADO = 0;
	public static final int ESTADO_CARGANDO = 1;
	public static final int ESTADO_PRENDIDO = 2;
	public static final int ESTADO_CONFIGURACION = 3;
	public static final int ESTADO_CAMBIANDO = 4;
	public static final int ESTADO_SKINS = 5;

	/**
	 * Skin numbers double as indexes into the drawable tables in crearSkin, so they must stay 0 to
	 * 8 in this order; touchSkins maps each grid cell to one of them.
	 */
	public static final int SKIN_0 = 0;
	public static final int SKIN_1 = 1;
	public static final int SKIN_2 = 2;
	public static final int SKIN_3 = 3;
	public static final int SKIN_4 = 4;
	public static final int SKIN_5 = 5;
	public static final int SKIN_6 = 6;
	public static final int SKIN_7 = 7;
	public static final int SKIN_8 = 8;

	/**
	 * Dialog ids for showDialog and onCreateDialog; DIALOG_INFO_MENU is also the id of the info
	 * menu item, while RATE_MENU and MORE_APPS_MENU are menu item ids only.
	 */
	private static final int DIALOG_GET_PRO = 4;

	private final static int RATE_MENU = 2;
	private static final int MORE_APPS_MENU = 5;
	private final static int DIALOG_INFO = 0;
	private final static int DIALOG_INFO_MENU = 1;
	private static final int DIALOG_SALIR = 3;

	/**
	 * mPaint carries each ghost's fading green alpha and the FPS text colour, verde draws the grid
	 * of skin 2, iPaint holds the sweep alpha set from transparencia, and iPaintRadar only adds
	 * anti-aliasing to the radar and ring.
	 */
	private Paint mPaint = new Paint();
	private Paint verde = new Paint();
	private Paint iPaint = new Paint();
	private Paint iPaintRadar = new Paint();
	/**
	 * Set by cargarConfiguracion from preferences; when true onCreate opens the help dialog.
	 */
	private boolean mostrarAyuda;
	/** Estados de la app **/
	public static int estadoAplicacion;
	/**
	 * Start-position tables read by dameFantasma1, 2 and 3 at the index of the current second: the
	 * relX and relY arrays with the same suffix give one ghost's start, each value is multiplied
	 * by max, and the relX value also picks the ghost's size.
	 */
	static final float[] relX1 = new float[] { 0.40660107f, -0.31744778f,
			0.9588323f, 0.2829554f, 0.1506002f, 0.42589074f, -0.9078062f,
			0.73662347f, -0.4941339f, 0.13864309f, 0.8760873f, -0.7417692f,
			0.29360092f, 0.057202935f, 0.15946478f, -0.26060927f, 0.76259094f,
			0.50326014f, 0.982309f, 0.6386857f, 0.65821797f, 0.077254474f,
			0.727984f, 0.21844411f, 0.95302176f, 0.5241602f, 0.37411863f,
			0.11407113f, -0.5124108f, -0.44057012f, 0.81884354f, 0.58172894f,
			-0.6012612f, -0.11165565f, 0.8490999f, 0.6958334f, 0.61920565f,
			0.45259506f, 0.29856908f, 0.20004028f, 0.7772703f, 0.41429746f,
			-0.7838276f, 0.27657807f, 0.18302304f, 0.71514684f, 0.006705582f,
			-0.92868733f, 0.691931f, 0.26091957f, -0.11087793f, 0.93682855f,
			0.19504797f, 0.29977566f, 0.78169113f, 0.5187771f, 0.2762875f,
			0.3125323f, 0.049976528f, 0.5987268f };
	static final float[] relY1 = new float[] { 0.59280175f, 0.83934045f,
			0.9806748f, 0.90552324f, -0.009892583f, 0.104730666f, -0.749727f,
			-0.32014883f, -0.4273848f, 0.42090207f, 0.15834635f, -0.72590154f,
			0.85607034f, 0.59387296f, 0.07005519f, 0.83007395f, 0.67891455f,
			0.5084484f, 0.99148166f, 0.7334862f, 0.47379702f, 0.9506099f,
			-0.9013437f, 0.73016095f, 0.2987911f, 0.056659937f, 0.69332874f,
			0.17488587f, 0.93239635f, 0.53711635f, 0.2774272f, 0.40437108f,
			0.6060761f, 0.808985f, 0.72774184f, 0.2264986f, 0.053524196f,
			0.44621664f, -0.57065225f, 0.30773818f, -0.9328827f, 0.76528317f,
			-0.50272745f, 0.0014842153f, 0.5514383f, 0.19782507f, 0.32226068f,
			-0.059346616f, 0.8186059f, -0.30199748f, 0.17868638f, 0.66136134f,
			0.77074724f, 0.24728787f, 0.3113528f, 0.8882245f, 0.16629565f,
			0.32491565f, 0.4145077f, 0.0179348f };
	static final float[] relX2 = new float[] { 0.07779759f, 0.44960195f,
			0.5617257f, 0.30382818f, -0.5896537f, 0.3303228f, 0.4346922f,
			0.933449f, 0.7626245f, 0.65400475f, 0.39144903f, 0.024892926f,
			0.50895834f, -0.2668271f, 0.112801135f, 0.85275364f, 0.6131307f,
			0.18211925f, 0.9396297f, 0.7713135f, 0.37352526f, 0.5764341f,
			0.055482924f, 0.81263506f, 0.6418106f, 0.12408441f, 0.78368604f,
			0.70826215f, 0.9998208f, -0.85013753f, 0.32017314f, 0.077325284f,
			-0.8147695f, 0.759283f, 0.58630854f, 0.15959698f, 0.91710746f,
			0.65491f, -0.24647301f, 0.9864256f, 0.09079492f, 0.62384987f,
			0.4530254f, 0.024163902f, -0.692093f, 0.40436846f, 0.9063502f,
			0.8247487f, 0.30666417f, 0.06739956f, 0.16890234f, 0.684041f,
			-0.44441807f, 0.36353326f, -0.86264837f, 0.5997343f, -0.16836447f,
			0.81685805f, 0.6460336f, -0.23437166f };
	static final float[] relY2 = new float[] { 0.9811978f, -0.91679513f,
			0.24561965f, -0.04836744f, -0.8035559f, -0.7077649f, 0.9811351f,
			-0.02504778f, 0.8633828f, 0.59368944f, 0.7350238f, 0.24950367f,
			0.18406934f, 0.44816577f, 0.16138738f, 0.3018968f, 0.86847734f,
			0.91856754f, 0.09976202f, 0.2045322f, 0.6438498f, 0.048825562f,
			0.11463928f, -0.35464197f, 0.6082182f, 0.21586263f, 0.03818643f,
			0.20468956f, 0.7195278f, 0.9734623f, 0.7622045f, 0.36913234f,
			-0.6562901f, 0.80013275f, 0.4074189f, 0.38615954f, -0.63973576f,
			0.9645755f, -0.9353779f, 0.18859577f, 0.42895675f, 0.6857579f,
			0.47163355f, 0.9861134f, -0.3685857f, 0.49048448f, 0.2826665f,
			0.26427376f, 0.5207166f, 0.65492725f, 0.9478182f, 0.20390272f,
			-0.7187409f, 0.69533163f, 0.4869405f, 0.08813506f, 0.3781594f,
			0.5227187f, 0.78027934f, 0.2936414f };
	static final float[] relX3 = new float[] { 0.7553125f, 0.36441803f,
			-0.43050408f, 0.44493377f, -0.9289992f, 0.6668018f, 0.9609548f,
			0.119975924f, -0.94489396f, 0.016799271f, 0.8639913f, 0.045271814f,
			0.94912255f, -0.013545752f, -0.23091608f, 0.30366683f, 0.8549254f,
			0.112572014f, -0.29421085f, 0.103506446f, 0.3768766f, -0.06068629f,
			0.12475121f, 0.120419145f, 0.21646106f, 0.8318598f, -0.8536856f,
			-0.105598986f, 0.15527308f, 0.94235253f, 0.87244695f, 0.12651032f,
			0.05087155f, 0.19054312f, 0.019145489f, 0.46383792f, 0.3121332f,
			0.83795065f, -0.115305126f, 0.38903356f, 0.086173356f, -0.29038668f,
			0.26272035f, 0.29196984f, 0.57219094f, 0.45346713f, -0.6362238f,
			0.6318918f, -0.18386698f, -0.4357804f, 0.07951772f, 0.516327f,
			0.07045215f, 0.32523215f, 0.24959344f, 0.5036568f, 0.055631995f,
			-0.65754324f, 0.8749136f, 0.31616622f };
	static final float[] relY3 = new float[] { -0.1875388f, 0.43576556f,
			0.16386485f, 0.32360262f, 0.4904641f, 0.09810859f, 0.62230563f,
			0.525798f, 0.85833466f, 0.10967487f, -0.016836524f, 0.9013804f,
			0.34265822f, 0.502396f, 0.21633428f, -0.14535373f, 0.49222338f,
			0.30729538f, 0.5562562f, -0.21598625f, 0.93838084f, 0.91524386f,
			-0.7961618f, 0.3311522f, 0.050107002f, 0.377541f, 0.6149776f,
			-0.58798504f, -0.65849984f, 0.5598422f, 0.18978888f, 0.7958712f,
			0.23805535f, 0.36145842f, 0.35202384f, 0.5193725f, 0.5099379f,
			0.39304852f, -0.2994935f, 0.19468921f, -0.6340068f, 0.3712362f,
			-0.81342036f, -0.6939799f, 0.87960315f, 0.9486418f, 0.22599632f,
			0.6979639f, -0.070231795f, 0.31955093f, 0.035639167f, 0.38788366f,
			0.012240589f, 0.61961275f, 0.36928248f, 0.6652271f, 0.6375607f,
			0.7868643f, 0.0365417f, 0.9626946f };
	/**
	 * Screen size in pixels from the display metrics; nearly every bitmap size, button square and
	 * touch boundary is a fraction of these.
	 */
	int altoPantalla;
	int anchoPantalla;
	/**
	 * Ghosts drawn by pintarFantasmas and moved or refilled by the radar thread; onDraw and the
	 * thread's updates and refills all hold the RadarView lock while using it.
	 */
	ArrayList<Fantasma> fantasmas;
	/**
	 * Flipped by each completed press of the play button; while true, a detected ghost beeps.
	 */
	boolean encendido;
	/**
	 * Record that ACTION_DOWN landed on the play or settings button; touchOtro clears both on
	 * every release.
	 */
	boolean encendidoPulsado;
	boolean configPulsado;
	/**
	 * Direction and current value of the sweep fade: mostrarRadarCargando moves transparencia by 3
	 * per frame between 0 and 255 and switches to on or off when a bound is reached.
	 */
	private boolean subirTransparencia;
	int transparencia;

	/**
	 * Sweep angle in degrees, advanced 3 per sweep frame and wrapped to 0 at 360, so one
	 * revolution takes 120 frames.
	 */
	int anguloBarrido = 0;
	/**
	 * Skin whose radar, sweep, background and ring bitmaps are loaded; skin 2 also gets the green
	 * grid and no ring.
	 */
	int skinSeleccionado;
	/**
	 * Bitmaps of the current skin, recycled and replaced by crearSkin.
	 */
	Bitmap fondo;
	Bitmap barrido;
	Bitmap radar;
	/**
	 * f0 to f5 are the ghost frames, decoded once; fantasmaC, M and G hold the scaled frame last
	 * chosen for each ghost size and are reassigned while a ghost fades.
	 */
	Bitmap f0, f1, f2, f3, f4, f5;
	Bitmap fantasmaC, fantasmaM, fantasmaG;
	Bitmap botonPlayOff;
	Bitmap botonPlayOn;
	Bitmap botonPlayPulsado;
	Bitmap botonConfigOn;
	Bitmap botonConfigPulsado;
	Bitmap menuInfo;
	Bitmap menuRate;
	Bitmap menuSkins;
	Bitmap menuSonidosOff;
	Bitmap menuSonidosOn;
	Bitmap headerConfig;
	Bitmap skins;
	Bitmap cargandoSkins;
	/**
	 * Side in pixels of the square play and settings buttons, width / 3.855; for example 1080 px
	 * gives 280.16, and the touch tests compare against the same float.
	 */
	float ladoBoton;
	Bitmap aro;
	/**
	 * Full-screen ad loaded in onCreate; mostrarPubli allows one showing, used up by the first
	 * settings press.
	 */
	public static InterstitialAd interstitial;
	static boolean mostrarPubli;

	/**
	 * Static so the static hacerSonido can use it; the SONIDO ids are the keys registered in
	 * cargarSonidos.
	 */
	public static SoundManager sonidos;
	private static boolean sonidosActivados;
	private static final int SONIDO_BOTON = 1;
	private static final int SONIDO_ENCENDIDO = 2;
	private static final int SONIDO_BEEP = 3;
	private static final int SONIDO_APAGADO = 4;

	/**
	 * Latest azimuth in degrees from the orientation sensor; pintarRadar, pintarBarrido and
	 * pintarFantasmas turn the display and the detection angles by it.
	 */
	private static float valorBrujula;
	private AdView adView;

	private static final int PLUS_ONE_REQUEST_CODE = 0;
	public PlusOneButton mPlusOneButton;

	/**
	 * fps and fpsAux count frames for pintarFPS; max and min, set in onCreate, bound ghost
	 * coordinates measured from the radar centre.
	 */
	int fps;
	int fpsAux;
	long tFPSAnterior;
	/**
	 * Handler created on the UI thread whose only task is to show the interstitial when any
	 * message arrives.
	 */
	Handler manejador;
	int min;
	int max;

	public static boolean appEjecutada;

	/**
	 * Order matters: the window flags come before setContentView, the screen size sets max and min
	 * before RadarView's constructor builds ghosts with them, and the bitmaps are scaled before
	 * the view first draws. The radar view goes into the contenedor layout and the banner into
	 * publicidad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		anchoPantalla = dm.widthPixels;
		altoPantalla = dm.heightPixels;
		mostrarPubli = true;
		System.out
				.println("GHOST RADAR---------------------------:ancho Pantalla:"
						+ anchoPantalla);
		// Integer arithmetic runs left to right: for width 1080, 540 * 1080 / 2 / 2 = 145800,
		// whose square root truncates to 381; minus 108 leaves max = 273, and min = 90. A ghost
		// with either coordinate at or beyond max is removed.
		max = (int) Math.sqrt(anchoPantalla / 2 * anchoPantalla / 2 / 2);
		max = max - anchoPantalla / 10;
		min = anchoPantalla / 12;
		System.out.println("GHOST RADAR---------------------------:max:" + max);
		// Must run before the help check below, which reads mostrarAyuda.
		cargarConfiguracion();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		setContentView(R.layout.main);
		LinearLayout contenedor = this
				.findViewById(R.id.contenedor);
		verde.setColor(Color.GREEN);
		verde.setTextAlign(Paint.Align.CENTER);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		iPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		iPaintRadar.setFlags(Paint.ANTI_ALIAS_FLAG);

		// Scales every image to the measured screen and loads skin 2 as the default.
		crearImagenes();
		cargarSonidos();
		// Sound starts enabled on every launch; the settings toggle is not stored.
		sonidosActivados = true;

		anguloBarrido = 0;
		// Sets the off state with a zero sweep alpha before the view exists, overwriting any value
		// left in the static field.
		iniciarTransicion(ESTADO_APAGADO);

		// Building the view creates the ghosts and starts the radar thread at once.
		vistaRadar = new RadarView(getApplicationContext());
		contenedor.addView(vistaRadar);
		// Shown at each start until the user picks the don't-show-again button, which stores the
		// choice.
		if (mostrarAyuda)
			showDialog(DIALOG_INFO);

		// Must exist before any touch reaches touchOtro, which sends it a message.
		crearHandler();
		// Create an ad.
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.SMART_BANNER);
		// Interstitial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(MY_AD_UNIT_ID_GRANDE);
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the interstitial ad in the background so it is ready
		// when you want to show it.
		interstitial.loadAd(adRequest);
		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = findViewById(R.id.publicidad);
		layout.addView(adView);
		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// Find the +1 button
		mPlusOneButton = findViewById(R.id.plus_one_button);
	}

	/**
	 * The callback runs on the thread that created the handler, the UI thread here; returning
	 * false passes the message on to the handler's default handleMessage, which does nothing.
	 */
	private void crearHandler() {
		manejador = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				displayInterstitial();
				return false;
			}
		});
	}

	/**
	 * Shows the interstitial only once it has finished loading; otherwise the call does nothing,
	 * and since touchOtro has already cleared mostrarPubli, it makes no later attempt.
	 */
	public static void displayInterstitial() {
		System.out.println("PUBLICIDAD GRANDE...");
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Enters aEstado and prepares it. Off zeroes the sweep alpha. Loading picks the fade
	 * direction: from off it fades in with the power-on sound, and from any other state except
	 * settings it fades out with the power-off sound. From settings both transparencia and
	 * subirTransparencia are kept, so the next frame returns to the earlier mode: at 255 and
	 * rising it reaches 258, clamps and goes on; at 0 and falling it clamps and goes off.
	 */
	private void iniciarTransicion(int aEstado) {
		switch (aEstado) {
		case ESTADO_APAGADO:
			transparencia = 0;
			iPaint.setAlpha(transparencia);
			break;
		case ESTADO_CARGANDO:
			if (estadoAplicacion != ESTADO_CONFIGURACION) {
				if (estadoAplicacion == ESTADO_APAGADO) {
					subirTransparencia = true;
					hacerSonido(SONIDO_ENCENDIDO);
				} else {
					hacerSonido(SONIDO_APAGADO);
					subirTransparencia = false;
				}
			}

		// Loading falls through to this break; the state is assigned below for every target.
		default:
			break;
		}
		estadoAplicacion = aEstado;

	}

	/**
	 * Registers the four clips under the SONIDO ids that hacerSonido plays by.
	 */
	private void cargarSonidos() {
		sonidos = new SoundManager();
		sonidos.initSounds(getApplicationContext());

		sonidos.addSound(SONIDO_BOTON, R.raw.button);
		sonidos.addSound(SONIDO_ENCENDIDO, R.raw.encendido);
		sonidos.addSound(SONIDO_BEEP, R.raw.beep);
		sonidos.addSound(SONIDO_APAGADO, R.raw.apagar);
	}

	/**
	 * Does nothing while sound is switched off in settings; sonidos must already be loaded, as
	 * onCreate does first.
	 */
	public static void hacerSonido(int indice) {
		if (sonidosActivados)
			sonidos.playSound(indice);
	}

	/**
	 * Decodes and scales every fixed image to the screen. The ghosts start at width/10, /8 and /6
	 * and the buttons are ladoBoton squares. Each settings row is full width and one fifth of the
	 * area below the top tenth, for example (1920 - 192) / 5 = 345 px for height 1920, and the
	 * skin grid fills that same area.
	 */
	private void crearImagenes() {
		f0 = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.fantasma_v0);
		f1 = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.fantasma_v1);
		f2 = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.fantasma_v2);
		f3 = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.fantasma_v3);
		f4 = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.fantasma_v4);
		f5 = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.fantasma_v5);
		fantasmaC = Bitmap.createScaledBitmap(f0, anchoPantalla / 10,
				anchoPantalla / 10, true);
		fantasmaM = Bitmap.createScaledBitmap(f0, anchoPantalla / 8,
				anchoPantalla / 8, true);
		fantasmaG = Bitmap.createScaledBitmap(f0, anchoPantalla / 6,
				anchoPantalla / 6, true);

		// ICONOS
		ladoBoton = anchoPantalla / 3.855f;
		System.out.println("LADO BOTON:" + ladoBoton);
		botonConfigOn = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.boton_config);
		botonConfigOn = Bitmap.createScaledBitmap(botonConfigOn, (int) ladoBoton,
				(int) ladoBoton, true);
		botonConfigPulsado = BitmapFactory.decodeResource(
				getApplicationContext().getResources(),
				R.drawable.boton_config_pulsado);
		botonConfigPulsado = Bitmap.createScaledBitmap(botonConfigPulsado,
				(int) ladoBoton, (int) ladoBoton, true);
		botonPlayOff = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.boton_prender_off);
		botonPlayOff = Bitmap.createScaledBitmap(botonPlayOff, (int) ladoBoton,
				(int) ladoBoton, true);
		botonPlayOn = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.boton_prender_on);
		botonPlayOn = Bitmap.createScaledBitmap(botonPlayOn, (int) ladoBoton,
				(int) ladoBoton, true);
		botonPlayPulsado = BitmapFactory.decodeResource(
				getApplicationContext().getResources(),
				R.drawable.boton_prender_pulsado);
		botonPlayPulsado = Bitmap.createScaledBitmap(botonPlayPulsado,
				(int) ladoBoton, (int) ladoBoton, true);
		// CONFIG
		menuInfo = BitmapFactory.decodeResource(
				getApplicationContext().getResources(), R.drawable.menu_getinfo);
		menuInfo = Bitmap.createScaledBitmap(menuInfo, anchoPantalla,
				(altoPantalla - altoPantalla / 10) / 5, true);
		menuRate = BitmapFactory.decodeResource(
				getApplicationContext().getResources(), R.drawable.menu_rate);
		menuRate = Bitmap.createScaledBitmap(menuRate, anchoPantalla,
				(altoPantalla - altoPantalla / 10) / 5, true);
		menuSkins = BitmapFactory.decodeResource(
				getApplicationContext().getResources(), R.drawable.menu_skins);
		menuSkins = Bitmap.createScaledBitmap(menuSkins, anchoPantalla,
				(altoPantalla - altoPantalla / 10) / 5, true);
		menuSonidosOff = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.menu_sound_off);
		menuSonidosOff = Bitmap.createScaledBitmap(menuSonidosOff,
				anchoPantalla, (altoPantalla - altoPantalla / 10) / 5, true);
		menuSonidosOn = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.menu_sound_on);
		menuSonidosOn = Bitmap.createScaledBitmap(menuSonidosOn, anchoPantalla,
				(altoPantalla - altoPantalla / 10) / 5, true);
		headerConfig = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.header_config);
		headerConfig = Bitmap.createScaledBitmap(headerConfig, anchoPantalla,
				(altoPantalla - altoPantalla / 10) / 5, true);
		// Skins
		skins = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.skins);
		skins = Bitmap.createScaledBitmap(skins, anchoPantalla, altoPantalla
				- altoPantalla / 10, true);
		cargandoSkins = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.cargando_skin);
		cargandoSkins = Bitmap.createScaledBitmap(cargandoSkins,
				anchoPantalla / 2, anchoPantalla / 8, true);

		// Loads the default skin; touchSkins can replace it later.
		crearSkin(SKIN_2);
	}

	/**
	 * Recycles and reloads the radar, sweep and background for the skin, scaling the first two to
	 * a width-sized square and the background to the full screen. Index 8 takes the fourth sweep
	 * image; since the ring table has eight entries, that skin skips the ring load and keeps the
	 * ring loaded before. The skin must be 0 to 8.
	 */
	private void crearSkin(int skin) {
		System.out.println("CREANDO SKIN: " + skin);
		skinSeleccionado = skin;
		int[] radares = new int[] { R.drawable.radar_1, R.drawable.radar_2,
				R.drawable.radar_3, R.drawable.radar_4, R.drawable.radar_5,
				R.drawable.radar_6, R.drawable.radar_7, R.drawable.radar_8,
				R.drawable.radar_9 };
		int[] barridos = new int[] { R.drawable.barrido_1, R.drawable.barrido_2,
				R.drawable.barrido_3, R.drawable.barrido_4, R.drawable.barrido_5,
				R.drawable.barrido_6, R.drawable.barrido_7, R.drawable.barrido_8,
				R.drawable.barrido_4 };
		int[] fondos = new int[] { R.drawable.fondo_1, R.drawable.fondo_2,
				R.drawable.fondo_3, R.drawable.fondo_4, R.drawable.fondo_5,
				R.drawable.fondo_6, R.drawable.fondo_7, R.drawable.fondo_8,
				R.drawable.fondo_9 };
		int[] aros = new int[] { R.drawable.aro_1, R.drawable.aro_2,
				R.drawable.aro_3, R.drawable.aro_4, R.drawable.aro_5,
				R.drawable.aro_6, R.drawable.aro_7, R.drawable.aro_8 };
		// Old bitmaps are recycled before the fields are reassigned; on the first call they are
		// still null, which reciclar skips.
		reciclar(radar);
		reciclar(barrido);
		reciclar(fondo);
		radar = BitmapFactory.decodeResource(getResources(), radares[skin]);
		radar = Bitmap.createScaledBitmap(radar, anchoPantalla, anchoPantalla,
				true);
		barrido = BitmapFactory.decodeResource(getResources(), barridos[skin]);
		barrido = Bitmap.createScaledBitmap(barrido, anchoPantalla,
				anchoPantalla, true);
		fondo = BitmapFactory.decodeResource(getResources(), fondos[skin]);
		fondo = Bitmap.createScaledBitmap(fondo, anchoPantalla, altoPantalla,
				true);
		if (skin != SKIN_8) {
			reciclar(aro);
			aro = BitmapFactory.decodeResource(getResources(), aros[skin]);
			aro = Bitmap.createScaledBitmap(aro, anchoPantalla, anchoPantalla,
					true);
		}
	}

	/**
	 * Frees a bitmap's pixels; null is ignored, so this can run before a field was ever set.
	 */
	private void reciclar(Bitmap img) {
		if (img != null)
			img.recycle();
	}

	/**
	 * Builds each dialog once for showDialog. The start-up info dialog has a second button that
	 * calls sacarAyuda, while the menu version has only OK. Quit calls finish, which leads to
	 * onDestroy and the process kill in limpiarTodo. The get-pro dialog opens a store page. Any
	 * other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_INFO:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo)
					.setTitle(R.string.alert_info)
					.setMessage(R.string.alert_mensage)
					.setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})
					.setNegativeButton(R.string.alert_no_mostrar_mas,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									sacarAyuda();
								}
							}).create();
			break;
		case DIALOG_INFO_MENU:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo)
					.setTitle(R.string.alert_info)
					.setMessage(R.string.alert_mensage)
					.setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

			break;

		case DIALOG_SALIR:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo)
					.setTitle("Are you sure?")
					.setMessage("Do you really want to quit?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_GET_PRO:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo)
					.setTitle(R.string.alert_info_get_pro)
					.setMessage(R.string.alert_get_pro)
					.setPositiveButton(R.string.alert_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent myIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id=ghost.ghostdetectorpro"));
									startActivity(myIntent);

								}
							})
					.setNegativeButton(R.string.alert_no_tks,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		}
		return dialog;
	}

	/**
	 * Adds two items whose ids are the info dialog id and RATE_MENU, both handled in
	 * onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, DIALOG_INFO_MENU, Menu.NONE, getString(R.string.alert_info));
		menu.add(Menu.NONE, RATE_MENU, Menu.NONE, getString(R.string.rate_menu));
		return true;
	}

	/**
	 * Info opens its dialog; the two store entries finish this activity and then open a store page
	 * through ACTION_VIEW; other items go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DIALOG_INFO_MENU:
			showDialog(DIALOG_INFO_MENU);
			return true;
		case RATE_MENU:
			Intent myIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.Selnedor.DetectorGO"));
			finish();
			startActivity(myIntent);
			return true;
		case MORE_APPS_MENU:
			Intent myIntent2 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps"));
			finish();
			startActivity(myIntent2);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reads the help flag from private preferences; the default "1" shows help on a first run, and
	 * any other stored value, such as the one sacarAyuda writes, hides it.
	 */
	private void cargarConfiguracion() {
		SharedPreferences prefs = getSharedPreferences("PERFIL_GHOST", MODE_PRIVATE);
		String ayuda = prefs.getString("ayuda_ghost", "1");
		System.out
				.println("GHOST RADAR---------------------------:AYUDA:" + ayuda);

		if (ayuda.equals("1"))
			mostrarAyuda = true;
		else
			mostrarAyuda = false;
	}

	/**
	 * Writes "0" with commit, which stores it before returning, so the next cargarConfiguracion
	 * hides the help dialog.
	 */
	public void sacarAyuda() {
		SharedPreferences settings = getSharedPreferences("PERFIL_GHOST", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ayuda_ghost", "0");
		editor.commit();
	}

	/**
	 * SensorListener callback; for SENSOR_ORIENTATION values[0] is the azimuth in degrees, kept
	 * for the painters of the next frames. Other sensors are ignored.
	 */
	public void onSensorChanged(int sensor, float[] values) {
		synchronized (this) {
			if (sensor == SensorManager.SENSOR_ORIENTATION) {
				valorBrujula = values[0];

			}
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	/**
	 * Draws every frame on the UI thread and owns the worker thread that moves the ghosts; the
	 * drawing and the thread's list changes both lock this view.
	 */
	class RadarView extends View implements Runnable {
		/**
		 * Keeps run looping while true; it is set before the thread starts, so the first loop
		 * check sees it.
		 */
		private boolean _run = false;

		/**
		 * Fills the ghost list before the thread starts, so the thread never finds it null.
		 */
		public RadarView(Context context) {
			super(context);
			System.out
					.println("GHOST RADAR---------------------------:RadarThread");
			crearFantasmas();
			_run = true;
			Thread hilo = new Thread(this);
			hilo.start();

		}

		/**
		 * Draws one frame and then invalidates, so the view redraws continuously; each animation
		 * step, including the sweep and the fades, advances once per frame.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			synchronized (this) {
				ejecutandoRadar(canvas);
				invalidate();
			}
		}

		/**
		 * Dispatches on estadoAplicacion. A NullPointerException from any painter, for instance
		 * after limpiarTodo has nulled the bitmaps, ends that frame's drawing without propagating.
		 */
		public void ejecutandoRadar(Canvas c) {
			try {
				switch (estadoAplicacion) {
				case ESTADO_APAGADO:
					mostrarRadarApagado(c);
					break;
				case ESTADO_CARGANDO:
					mostrarRadarCargando(c);
					break;
				case ESTADO_PRENDIDO:
					mostrarRadarPrendido(c);
					break;
				case ESTADO_CONFIGURACION:
					mostrarConfiguracion(c);
					break;
				case ESTADO_CAMBIANDO:
					mostrarPantallaCambiando(c);
					break;
				case ESTADO_SKINS:
					mostrarPantallaSkins(c);
					break;
				default:
					break;
				}
			} catch (NullPointerException npe) {

			}
		}

		/**
		 * Draws the 3 by 3 skin picker below the top tenth of the screen, the same area that
		 * touchSkins divides.
		 */
		private void mostrarPantallaSkins(Canvas c) {
			if (c != null) {
				c.drawBitmap(skins, 0, altoPantalla / 10, null);
			}

		}

		/**
		 * A black screen with the loading image centred horizontally at three quarters of the
		 * height.
		 */
		private void mostrarPantallaCambiando(Canvas c) {
			if (c != null) {
				c.drawColor(Color.BLACK);
				c.drawBitmap(cargandoSkins, anchoPantalla / 2 - cargandoSkins.getWidth() / 2,
						(altoPantalla / 4) * 3, null);
			}
		}

		/**
		 * Order matters: the background and buttons are drawn in screen coordinates before
		 * pintarRadar moves the origin to the centre, and the ring comes after it so it lands
		 * centred.
		 */
		private void mostrarRadarApagado(Canvas c) {
			pintarFondo(c);
			pintarBotones(c);
			pintarRadar(c);
			pintarAro(c);
		}

		/**
		 * The on-state layers without ghosts, while the sweep alpha moves 3 per frame; 85 frames
		 * take it from 0 to 255, where the state becomes on, or from 255 back to 0, where it
		 * becomes off.
		 */
		private void mostrarRadarCargando(Canvas c) {
			pintarFondo(c);
			pintarBotones(c);
			pintarRadar(c);
			pintarBarrido(c);
			pintarAro(c);

			if (subirTransparencia)
				transparencia += 3;
			else
				transparencia -= 3;

			// The two bounds are checked in turn; after clamping at 255 the second check cannot
			// fire in the same frame.
			if (transparencia >= 255) {
				transparencia = 255;
				iniciarTransicion(ESTADO_PRENDIDO);
			}

			if (transparencia <= 0) {
				transparencia = 0;
				iniciarTransicion(ESTADO_APAGADO);
			}
			iPaint.setAlpha(transparencia);
		}

		/**
		 * Draws the header under the top tenth and stacks the four rows upward from the bottom:
		 * skins, info, sound on or off, rate. touchConfiguracion uses the same heights for its hit
		 * tests.
		 */
		private void mostrarConfiguracion(Canvas c) {
			c.drawColor(Color.BLACK);
			c.drawBitmap(headerConfig, 0, altoPantalla / 10, null);
			c.drawBitmap(menuSkins, 0, altoPantalla - menuSkins.getHeight(),
					null);
			c.drawBitmap(menuInfo, 0, altoPantalla - menuSkins.getHeight()
					- menuInfo.getHeight(), null);

			if (sonidosActivados)
				c.drawBitmap(menuSonidosOn, 0, altoPantalla
						- menuSkins.getHeight() - menuInfo.getHeight()
						- menuSonidosOn.getHeight(), null);
			else
				c.drawBitmap(menuSonidosOff, 0, altoPantalla
						- menuSkins.getHeight() - menuInfo.getHeight()
						- menuSonidosOff.getHeight(), null);

			c.drawBitmap(menuRate, 0, altoPantalla - menuSkins.getHeight()
					- menuInfo.getHeight() - menuSonidosOff.getHeight()
					- menuRate.getHeight(), null);
		}

		/**
		 * Ghosts are drawn after the radar rotation and before pintarBarrido changes it, so they
		 * turn with the radar and use its centre as origin.
		 */
		private void mostrarRadarPrendido(Canvas c) {
			pintarFondo(c);
			pintarBotones(c);
			pintarRadar(c);
			pintarFantasmas(c);
			pintarBarrido(c);
			pintarAro(c);
		}

		/**
		 * Centres the ring on the current origin, which pintarRadar has moved to the screen
		 * centre; skin 2 has no ring.
		 */
		private void pintarAro(Canvas c) {
			if (skinSeleccionado != SKIN_2)
				c.drawBitmap(aro, -aro.getWidth() / 2, -aro.getHeight() / 2,
						iPaintRadar);
		}

		/**
		 * Play button at the bottom left and settings at the bottom right, each a ladoBoton
		 * square, showing the pressed image while a press is held; nothing is drawn if any button
		 * bitmap is null.
		 */
		private void pintarBotones(Canvas c) {
			if (botonConfigOn != null && botonConfigPulsado != null
					&& botonPlayOff != null && botonPlayOn != null
					&& botonPlayPulsado != null) {
				if (encendidoPulsado)
					c.drawBitmap(botonPlayPulsado, 0, altoPantalla
							- ladoBoton, null);
				else if (encendido)
					c.drawBitmap(botonPlayOn, 0, altoPantalla
							- ladoBoton, null);
				else
					c.drawBitmap(botonPlayOff, 0, altoPantalla
							- ladoBoton, null);

				if (configPulsado)
					c.drawBitmap(botonConfigPulsado, anchoPantalla
							- ladoBoton, altoPantalla
							- ladoBoton, null);
				else
					c.drawBitmap(botonConfigOn, anchoPantalla
							- ladoBoton, altoPantalla
							- ladoBoton, null);
			}
		}

		/**
		 * Counts calls within each 1000 ms window and draws the previous window's count at (100,
		 * 30).
		 */
		private void pintarFPS(Canvas c) {
			long t1 = System.currentTimeMillis();
			if (t1 - tFPSAnterior >= 1000) {
				tFPSAnterior = t1;
				fpsAux = fps;
				fps = 0;
			} else {
				fps++;
			}
			mPaint.setColor(Color.WHITE);
			c.drawText(fpsAux + "", 100, 30, mPaint);
		}

		/**
		 * When on or loading, it adds the heading back, cancelling pintarRadar's turn by
		 * -valorBrujula, then turns by anguloBarrido to draw the sweep and turns back by
		 * anguloBarrido only. The canvas thus ends unrotated relative to the screen before the
		 * ring is drawn. Each call also advances the sweep by 3 degrees.
		 */
		private void pintarBarrido(Canvas c) {
			if (c != null) {
				if (estadoAplicacion == ESTADO_PRENDIDO
						|| estadoAplicacion == ESTADO_CARGANDO) {
					c.rotate(valorBrujula);
					c.rotate(anguloBarrido);
				}

				// Drawn centred on the origin with iPaint, whose alpha is the loading fade.
				c.drawBitmap(barrido, -barrido.getWidth() / 2,
						-barrido.getHeight() / 2, iPaint);

				if (estadoAplicacion == ESTADO_PRENDIDO
						|| estadoAplicacion == ESTADO_CARGANDO) {
					c.rotate(-anguloBarrido);
				}

				anguloBarrido += 3;
				// A full turn clears every ghost's passed flag, so each can be detected again on
				// the next revolution.
				if (anguloBarrido >= 360) {
					anguloBarrido = 0;
					for (int x = 0; x < fantasmas.size(); x++) {
						fantasmas.get(x).setPasoBarra(false);
					}
				}
			}
		}

		/**
		 * For each ghost, computes its bearing on screen and detects it when the sweep angle first
		 * exceeds that bearing in the current revolution. It then fades the ghost by 5 alpha per
		 * frame while swapping through frames f0 to f5. Detection sets alpha 255, so the first
		 * drawn value is 250; after 51 frames alpha reaches 0, and the next frame hides the ghost.
		 */
		private void pintarFantasmas(Canvas c) {
			if (c != null) {
				for (int x = 0; x < fantasmas.size(); x++) {
					// Adds 360 minus the heading so the bearing turns with the compass; for
					// example a ghost at 135 degrees with heading 90 gives 405, which wraps to 45.
					double angulo = dameGrados(fantasmas.get(x));
					angulo = angulo + (360 - valorBrujula);
					if (angulo > 360)
						angulo = angulo - 360;
					// the sweep has just passed over this ghost
					if (!fantasmas.get(x).isPasoBarra()
							&& anguloBarrido > angulo) {
						// Beeps only while the play toggle is on; the ghost is still marked as
						// shown either way.
						if (encendido)
							hacerSonido(SONIDO_BEEP);

						fantasmas.get(x).setTransparencia(255);
						fantasmas.get(x).setMostrado(true);
						fantasmas.get(x).setPasoBarra(true);
					}

					// A ghost whose alpha reached 0 on an earlier frame stays hidden until the
					// sweep detects it again.
					if (fantasmas.get(x).getTransparencia() <= 0)
						fantasmas.get(x).setMostrado(false);

					if (fantasmas.get(x).isMostrado()) {
						fantasmas.get(x).setTransparencia(
								fantasmas.get(x).getTransparencia() - 5);
						// Green colour carrying the ghost's alpha; drawBitmap applies the paint's
						// alpha, so the bitmap fades with it.
						mPaint.setColor(Color.argb(
								fantasmas.get(x).getTransparencia(), 0, 255, 0));
						if (fantasmas.get(x).getTransparencia() >= 0) {
							switch (fantasmas.get(x).getTamanio()) {
							case 0:
								// The alpha falls 250, 245 and so on by 5, so it passes exactly
								// 220, 190, 160, 130 and 100, where the next frame image is scaled
								// in; between those values the field keeps the last image.
								if (fantasmas.get(x).getTransparencia() >= 250)
									fantasmaC = Bitmap.createScaledBitmap(f0,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 220)
									fantasmaC = Bitmap.createScaledBitmap(f1,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 190)
									fantasmaC = Bitmap.createScaledBitmap(f2,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 160)
									fantasmaC = Bitmap.createScaledBitmap(f3,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 130)
									fantasmaC = Bitmap.createScaledBitmap(f4,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 100)
									fantasmaC = Bitmap.createScaledBitmap(f5,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								// Drawn with its top-left corner at the ghost's position, measured
								// from the radar centre.
								c.drawBitmap(fantasmaC, fantasmas.get(x)
										.getPosX(), fantasmas.get(x).getPosY(),
										mPaint);
								break;
							// Sizes 1 and 2 follow the same frame sequence and are rescaled to
							// width/10, as size 0 is.
							case 1:
								if (fantasmas.get(x).getTransparencia() >= 250)
									fantasmaM = Bitmap.createScaledBitmap(f0,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 220)
									fantasmaM = Bitmap.createScaledBitmap(f1,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 190)
									fantasmaM = Bitmap.createScaledBitmap(f2,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 160)
									fantasmaM = Bitmap.createScaledBitmap(f3,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 130)
									fantasmaM = Bitmap.createScaledBitmap(f4,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 100)
									fantasmaM = Bitmap.createScaledBitmap(f5,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								c.drawBitmap(fantasmaM, fantasmas.get(x)
										.getPosX(), fantasmas.get(x).getPosY(),
										mPaint);
								break;
							case 2:
								if (fantasmas.get(x).getTransparencia() >= 250)
									fantasmaG = Bitmap.createScaledBitmap(f0,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 220)
									fantasmaG = Bitmap.createScaledBitmap(f1,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 190)
									fantasmaG = Bitmap.createScaledBitmap(f2,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 160)
									fantasmaG = Bitmap.createScaledBitmap(f3,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 130)
									fantasmaG = Bitmap.createScaledBitmap(f4,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								else if (fantasmas.get(x).getTransparencia() == 100)
									fantasmaG = Bitmap.createScaledBitmap(f5,
											anchoPantalla / 10,
											anchoPantalla / 10, true);
								c.drawBitmap(fantasmaG, fantasmas.get(x)
										.getPosX(), fantasmas.get(x).getPosY(),
										mPaint);
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}

		/**
		 * Moves the origin to the screen centre, where every later layer of the frame is drawn,
		 * and when on or loading turns the radar by minus the heading.
		 */
		private void pintarRadar(Canvas c) {
			if (c != null) {
				c.translate(anchoPantalla / 2, altoPantalla / 2);
				if (estadoAplicacion == ESTADO_PRENDIDO
						|| estadoAplicacion == ESTADO_CARGANDO)
					c.rotate(-valorBrujula);
				c.drawBitmap(radar, -radar.getWidth() / 2,
						-radar.getHeight() / 2, iPaintRadar);
			}
		}

		/**
		 * For skin 2, draws a green grid on black: vertical lines every width/10 from x = 0 plus
		 * one at the right edge, and horizontal lines every height/10 from the top tenth down plus
		 * one on the last row. For every skin, the skin background is then drawn from the top
		 * tenth.
		 */
		private void pintarFondo(Canvas c) {
			if (c != null) {
				if (skinSeleccionado == SKIN_2) {
					c.drawColor(Color.BLACK);
					for (int x = 0; x < anchoPantalla; x += anchoPantalla / 10)
						c.drawLine(x, altoPantalla / 10, x, altoPantalla, verde);
					c.drawLine(anchoPantalla - 1, altoPantalla / 10,
							anchoPantalla - 1, altoPantalla, verde);

					for (int y = altoPantalla / 10; y < altoPantalla; y += altoPantalla / 10)
						c.drawLine(0, y, anchoPantalla, y, verde);
					c.drawLine(0, altoPantalla - 1, anchoPantalla,
							altoPantalla - 1, verde);
				} else
					c.drawColor(Color.BLACK);
				c.drawBitmap(fondo, 0, altoPantalla / 10, null);
			}
		}

		/**
		 * Converts a ghost position into a bearing in degrees: atan(x/y) lies between -90 and 90,
		 * and 90 is added when x > 0 and 270 when x < 0. For example (100, 100) gives 45 + 90 =
		 * 135, (100, -100) gives 45, (-100, 100) gives 225 and (-100, -100) gives 315. With x or y
		 * exactly 0, no offset is added.
		 */
		private double dameGrados(Fantasma fantasma) {
			double divisor = fantasma.getPosX() / fantasma.getPosY();
			double anguloRad = Math.atan(divisor);
			double anguloGrados = Math.toDegrees(anguloRad);

			if (fantasma.getPosX() > 0 && fantasma.getPosY() < 0)
				anguloGrados = anguloGrados + 90;
			else if (fantasma.getPosX() > 0 && fantasma.getPosY() > 0)
				anguloGrados = anguloGrados + 90;
			else if (fantasma.getPosX() < 0 && fantasma.getPosY() > 0)
				anguloGrados = anguloGrados + 270;
			else if (fantasma.getPosX() < 0 && fantasma.getPosY() < 0)
				anguloGrados = anguloGrados + 270;
			return anguloGrados;
		}

		/**
		 * Routes the touch by state and always returns true, which keeps the view receiving the
		 * rest of the gesture so ACTION_UP arrives; touches are ignored while a skin is being
		 * changed.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			System.out.println("on touch!!!!!" + event.getAction());
			if (estadoAplicacion == ESTADO_CONFIGURACION)
				touchConfiguracion(event);
			else if (estadoAplicacion == ESTADO_SKINS)
				touchSkins(event);
			else if (estadoAplicacion != ESTADO_CAMBIANDO)
				touchOtro(event);

			System.out.println("se fue:" + encendidoPulsado);
			return true;
		}

		/**
		 * On release, splits the area below the top tenth into a 3 by 3 grid, loads the skin of
		 * the touched cell and returns to settings. With height 1920 the rows split at y 768 and
		 * 1344; the columns split at width / 3 and twice that.
		 */
		private void touchSkins(MotionEvent event) {
			System.out.println("touch skinssssssssss");
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Set before the skin loads; onTouchEvent ignores touches in this state.
				estadoAplicacion = ESTADO_CAMBIANDO;
				hacerSonido(SONIDO_BOTON);
				// Cells left to right: top row skins 3, 1, 5; middle row 6, 4, 0; bottom row 2, 7,
				// 8.
				if (y < (altoPantalla - altoPantalla / 10) / 3 + altoPantalla
						/ 10) {// primera linea
					if (x < anchoPantalla / 3) {
						crearSkin(SKIN_3);
					} else if (x > (anchoPantalla / 3) * 2) {
						crearSkin(SKIN_5);
					} else
						crearSkin(SKIN_1);
				} else if (y > ((altoPantalla - altoPantalla / 10) / 3) * 2
						+ altoPantalla / 10) {
					if (x < anchoPantalla / 3) {
						crearSkin(SKIN_2);
					} else if (x > (anchoPantalla / 3) * 2) {
						crearSkin(SKIN_8);
					} else
						crearSkin(SKIN_7);
				} else {
					if (x < anchoPantalla / 3) {
						crearSkin(SKIN_6);
					} else if (x > (anchoPantalla / 3) * 2) {
						crearSkin(SKIN_0);
					} else
						crearSkin(SKIN_4);
				}
				Toast.makeText(getApplicationContext(), "Skin changed!",
						Toast.LENGTH_SHORT).show();
				iniciarTransicion(ESTADO_CONFIGURACION);
			}
		}

		/**
		 * Handles the two bottom buttons in the radar states. A press inside a button square marks
		 * that button and clicks. On release in the play square, the toggle flips only if the
		 * press began there, but a loading transition starts in any case, and a press during
		 * loading always turns it into a fade-out. A release on settings opens the settings screen
		 * only after a press there.
		 */
		private void touchOtro(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				System.out.println("ACTION down");
				if (x <= ladoBoton && y >= altoPantalla - ladoBoton) {
					encendidoPulsado = true;
					hacerSonido(SONIDO_BOTON);
				} else if (x >= anchoPantalla - ladoBoton
						&& y >= altoPantalla - ladoBoton) {
					configPulsado = true;
					hacerSonido(SONIDO_BOTON);
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				System.out.println("ACTION UP");
				if (x <= ladoBoton && y >= altoPantalla - ladoBoton) {
					if (encendidoPulsado)
						encendido = !encendido;

					iniciarTransicion(ESTADO_CARGANDO);
				} else if (x >= anchoPantalla - ladoBoton
						&& y >= altoPantalla - ladoBoton) {
					if (configPulsado) {

						// The flag is cleared before the message is sent, so only the first
						// settings visit of this launch tries to show the interstitial.
						if(mostrarPubli){
							mostrarPubli = false;
							manejador.sendEmptyMessage(0);
						}
							
						iniciarTransicion(ESTADO_CONFIGURACION);
					}
				}
				// Every release clears both pressed marks, including one that ends outside the
				// buttons.
				encendidoPulsado = false;
				configPulsado = false;
			}
		}

		/**
		 * On release, tests the rows from the bottom up using the drawn heights. With height 1920
		 * and 345 px rows: skins above y 1575, info above 1230, sound above 885, rate above 540,
		 * and back at y 537 or less, the header's 345 plus the top tenth's 192.
		 */
		private void touchConfiguracion(MotionEvent event) {
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				System.out.println("ACTION down");

				if (y > altoPantalla - menuSkins.getHeight()) { // skins
					hacerSonido(SONIDO_BOTON);
					iniciarTransicion(ESTADO_SKINS);
				} else if (y > altoPantalla - menuSkins.getHeight()
						- menuInfo.getHeight()) { // instrucciones
					hacerSonido(SONIDO_BOTON);
					showDialog(DIALOG_INFO_MENU);
				} else if (y > altoPantalla - menuSkins.getHeight()
						- menuInfo.getHeight() - menuSonidosOff.getHeight()) { // sonidos
					hacerSonido(SONIDO_BOTON);
					// The click plays before the toggle, so it sounds when switching sound off and
					// is silent when switching it on.
					sonidosActivados = !sonidosActivados;
				} else if (y > altoPantalla - menuSkins.getHeight()
						- menuInfo.getHeight() - menuSonidosOff.getHeight()
						- menuRate.getHeight()) { // Rate
					hacerSonido(SONIDO_BOTON);
					Intent myIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.Selnedor.DetectorGO"));
					startActivity(myIntent);
				} else if (y <= headerConfig.getHeight() + altoPantalla / 10) { // Back
					// Returns to the radar through a one-frame loading step that restores the
					// earlier on or off mode, as traced in iniciarTransicion.
					iniciarTransicion(ESTADO_CARGANDO);
				}
			}
		}

		/**
		 * Checks the clock continuously. About once per second, when nextBoolean is true, it moves
		 * the ghosts. When it finds the list empty it starts a 10 s timer, after which
		 * crearFantasmas refills the list; a refill can itself be empty, which starts the timer
		 * again.
		 */
		@Override
		public void run() {
			System.out
					.println("GHOST RADAR---------------------------:run:");

			long tAnterior = System.currentTimeMillis();
			long tReset = tAnterior;
			Random r = new Random();
			boolean empezarReset = false;
			while (_run) {
				long t1 = System.currentTimeMillis();
				// The timestamp moves only once a second has passed, so the ghosts move at most
				// once per second, on roughly half of those seconds.
				if (t1 - tAnterior >= 1000 ) {
					tAnterior = t1;
					if (r.nextBoolean())
						synchronized (this) {
							actualizarFantasmas();
						}
				}

				if (fantasmas.size() == 0 && !empezarReset) {
					empezarReset = true;
					tReset = System.currentTimeMillis();
				}

				if (empezarReset && t1 - tReset > 1000 * 10) {
					System.out
							.println("GHOST RADAR---------------------------:RESETEANDO.........");
					synchronized (this) {
						crearFantasmas();
					}
					empezarReset = false;
				}
			}
		}

		/**
		 * Moves up to three ghosts one step each. The current second divided by 5 gives an index
		 * from 0 to 11 into the step tables. Ghost 0 uses that index, ghost 1 the index plus 3 and
		 * ghost 2 plus 6, each wrapped to 12. For example, at second 37 the index is 7, so the
		 * steps are (-3, -6), (-6, 3) and (3, 16).
		 */
		private void actualizarFantasmas() {
			Date fecha = new Date();
			int hora = fecha.getSeconds() / 5;// 5 segundos son 1 hora
			// Keeps the index below 12 if the second is reported as 60 or more.
			if (hora >= 12)
				hora = hora - 12;

			int[] dirX1 = new int[12];
			dirX1[0] = 0;
			dirX1[1] = 3;
			dirX1[2] = 6;
			dirX1[3] = 9;
			dirX1[4] = 10;
			dirX1[5] = 3;
			dirX1[6] = 0;
			dirX1[7] = -3;
			dirX1[8] = -6;
			dirX1[9] = -9;
			dirX1[10] = -6;
			dirX1[11] = -3;

			int[] dirY1 = new int[12];
			dirY1[0] = 9;
			dirY1[1] = 16;
			dirY1[2] = 3;
			dirY1[3] = 0;
			dirY1[4] = -3;
			dirY1[5] = -6;
			dirY1[6] = -9;
			dirY1[7] = -6;
			dirY1[8] = -3;
			dirY1[9] = 0;
			dirY1[10] = 3;
			dirY1[11] = 6;
			
			if (fantasmas.size() > 0 && fantasmas.get(0) != null) {
				float x = fantasmas.get(0).getPosX();
				float y = fantasmas.get(0).getPosY();
				x = x + dirX1[hora];
				y = y + dirY1[hora];

				// A ghost stays while both coordinates are under max in magnitude; otherwise it is
				// removed, the later ghosts shift down one index, and the next step below applies
				// to the ghost that moved into that slot.
				if (Math.abs(x) < max && Math.abs(y) < max) {
					fantasmas.get(0).setPosX(x);
					fantasmas.get(0).setPosY(y);
				} else
					fantasmas.remove(0);
			}

			hora += 3;
			if (hora >= 12)
				hora = hora - 12;

			if (fantasmas.size() > 1 && fantasmas.get(1) != null) {
				float x = fantasmas.get(1).getPosX();
				float y = fantasmas.get(1).getPosY();
				x = x + dirX1[hora];
				y = y + dirY1[hora];

				if (Math.abs(x) < max && Math.abs(y) < max) {
					fantasmas.get(1).setPosX(x);
					fantasmas.get(1).setPosY(y);
				} else
					fantasmas.remove(1);
			}

			hora += 3;
			if (hora >= 12)
				hora = hora - 12;

			if (fantasmas.size() > 2 && fantasmas.get(2) != null) {
				float x = fantasmas.get(2).getPosX();
				float y = fantasmas.get(2).getPosY();
				x = x + dirX1[hora];
				y = y + dirY1[hora];
				if (Math.abs(x) < max && Math.abs(y) < max) {
					fantasmas.get(2).setPosX(x);
					fantasmas.get(2).setPosY(y);
				} else
					fantasmas.remove(2);
			}
		}
	}

	/**
	 * Replaces the ghosts according to the clock. None are made when the minute leaves remainder 1
	 * when divided by 3 and the second is under 30. Otherwise there is one ghost from 9 to 21 h,
	 * two from 3 to 8 h and at 22 and 23 h, and three from 0 to 2 h. For example, 14:07:45 gives
	 * one ghost, because 45 is not under 30.
	 */
	private void crearFantasmas() {
		// Created on the first call, from the view's constructor; later calls clear and reuse the
		// same list.
		if (fantasmas == null)
			fantasmas = new ArrayList<Fantasma>();

		fantasmas.clear();

		Date fecha = new Date();
		int hora = fecha.getHours();
		int minutos = fecha.getMinutes();
		int segundos = fecha.getSeconds();
		if ((minutos % 3 != 1 || segundos >= 30)) {
			if (hora <= 21 && hora >= 9)
				fantasmas.add(dameFantasma1(segundos));
			else if (hora <= 23 && hora >= 3) {
				fantasmas.add(dameFantasma1(segundos));
				fantasmas.add(dameFantasma2(segundos));
			} else {
				fantasmas.add(dameFantasma1(segundos));
				fantasmas.add(dameFantasma2(segundos));
				fantasmas.add(dameFantasma3(segundos));
			}
		}
	}

	/**
	 * Places ghost 1 at max times the first tables' values for the current second; a coordinate
	 * below min has min added, which also moves negative values toward the centre. Size follows
	 * the relX value: under 0.33333 gives 2, under 0.66666 gives 0, otherwise 1. With max 273 and
	 * min 90, 0.40660107 gives x = 111.0 and size 0, while -0.31744778 gives about -86.7, then
	 * 3.3, and size 2.
	 */
	private Fantasma dameFantasma1(int segundos) {
		float x = max * relX1[segundos];
		if (x < min)
			x = x + min;
		float y = max * relY1[segundos];
		if (y < min)
			y = y + min;

		int tamanio = 1;
		if (relX1[segundos] < 0.33333f)
			tamanio = 2;
		else if (relX1[segundos] < 0.66666f)
			tamanio = 0;

		return new Fantasma(x, y, tamanio, relX1[segundos]);
	}

	/**
	 * Same rules as dameFantasma1, using the second pair of tables.
	 */
	private Fantasma dameFantasma2(int segundos) {
		float x = max * relX2[segundos];
		if (x < min)
			x = x + min;
		float y = max * relY2[segundos];
		if (y < min)
			y = y + min;

		int tamanio = 1;
		if (relX2[segundos] < 0.33333f)
			tamanio = 2;
		else if (relX2[segundos] < 0.66666f)
			tamanio = 0;

		return new Fantasma(x, y, tamanio, relX2[segundos]);
	}

	/**
	 * Same rules as dameFantasma1, using the third pair of tables.
	 */
	private Fantasma dameFantasma3(int segundos) {
		float x = max * relX3[segundos];
		if (x < min)
			x = x + min;
		float y = max * relY3[segundos];
		if (y < min)
			y = y + min;

		int tamanio = 1;
		if (relX3[segundos] < 0.33333f)
			tamanio = 2;
		else if (relX3[segundos] < 0.66666f)
			tamanio = 0;
		return new Fantasma(x, y, tamanio, relX3[segundos]);
	}

	/**
	 * Registers for orientation at the fastest rate each time the activity resumes and sets up the
	 * +1 button with the app's store address and request code 0.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out
				.println("GHOST RADAR---------------------------:onResume....");
		mSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_FASTEST);
		mPlusOneButton.initialize(
				"https://play.google.com/store/apps/details?id=com.Selnedor.DetectorGO",
				PLUS_ONE_REQUEST_CODE);
	}

	/**
	 * Stops the orientation updates; valorBrujula keeps its last value until they resume.
	 */
	@Override
	protected void onStop() {
		System.out
				.println("GHOST RADAR---------------------------:stop....");
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	/**
	 * Back leaves settings for the radar and the skin picker for settings; in any other state it
	 * asks before quitting.
	 */
	@Override
	public void onBackPressed() {
		if (estadoAplicacion == ESTADO_CONFIGURACION)
			iniciarTransicion(ESTADO_CARGANDO);
		else if (estadoAplicacion == ESTADO_SKINS)
			iniciarTransicion(ESTADO_CONFIGURACION);
		else {
			showDialog(DIALOG_SALIR);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("LLAMANDO AL ON DESTROY!!!!");
		limpiarTodo();
	}

	/**
	 * Recycles each bitmap and nulls its field, so pintarBotones skips drawing and the other
	 * painters throw a NullPointerException that ejecutandoRadar catches. It then requests a
	 * collection and kills this process, which also ends the radar thread's loop.
	 */
	private void limpiarTodo() {
		reciclar(f0);
		reciclar(f1);
		reciclar(f2);
		reciclar(f3);
		reciclar(f4);
		reciclar(f5);
		reciclar(fantasmaC);
		reciclar(fantasmaM);
		reciclar(fantasmaG);

		reciclar(botonConfigOn);
		reciclar(botonConfigPulsado);
		reciclar(botonPlayOff);
		reciclar(botonPlayOn);
		reciclar(botonPlayPulsado);

		reciclar(menuInfo);
		reciclar(menuRate);
		reciclar(menuSkins);
		reciclar(menuSonidosOff);
		reciclar(menuSonidosOn);
		reciclar(headerConfig);

		reciclar(skins);
		reciclar(cargandoSkins);

		reciclar(radar);
		reciclar(barrido);
		reciclar(fondo);

		reciclar(aro);

		f0 = null;
		f1 = null;
		f2 = null;
		f3 = null;
		f4 = null;
		f5 = null;

		fantasmaC = null;
		fantasmaM = null;
		fantasmaG = null;

		botonConfigOn = null;
		botonConfigPulsado = null;
		botonPlayOff = null;
		botonPlayOn = null;
		botonPlayPulsado = null;

		menuInfo = null;
		menuRate = null;
		menuSkins = null;
		menuSonidosOff = null;
		menuSonidosOn = null;
		headerConfig = null;

		skins = null;
		cargandoSkins = null;

		radar = null;
		barrido = null;
		fondo = null;

		aro = null;
		

		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onUserLeaveHint() {
		System.out.println("onUserLeaveHint");
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println("onWindowFocusChanged:" + hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

}
