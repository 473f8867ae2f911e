/*
 * Drives each dismiss puzzle activity under Robolectric and checks the result code it finishes
 * with. Each puzzle is started with the level extra the alarm receiver passes, then given typed
 * answers, accelerometer events, touch drags or card taps. Small helpers read views. For the
 * jigsaw, helpers also read the view's private fields by reflection. arrange and drag solve the
 * jigsaw through simulated touches. The card tests advance the main looper clock to move that
 * puzzle from its showing phase to its picking phase.
 */
package com.tormemex.alarmpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The five dismiss puzzles, started as AlarmReceiverScreen.startPuzzle starts them. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so that no test sees static state left by an earlier one.
		TestSupport.resetStatics();
	}

	private static <T extends Activity> T start(Class<T> type, int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Level 0 leaves the extra out entirely, so puzzles that take no level start as if none
		// were passed.
		if (level > 0) {
			intent.putExtra("select_level_from_alarm_receiver", level);
		}
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist and are laid out before a test reads them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static int result(Activity a) {
		// A result only counts once the puzzle has called finish, so that is asserted first; the
		// code returned is whatever the activity last set.
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultCode();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void answer(Activity a, int field, int button, String s) {
		((EditText) a.findViewById(field)).setText(s);
		a.findViewById(button).performClick();
	}

	private static int solve(String problem) {
		// Runs of non-digits become single spaces, so "(12 + 34) * 5" splits into 12, 34, 5 and
		// gives (12+34)*5 = 230, "12 * 34" gives 408, and "123 + 456" gives 579.
		String[] n = problem.replaceAll("[^0-9]+", " ").trim().split(" ");
		int a = Integer.parseInt(n[0]), b = Integer.parseInt(n[1]);
		return problem.startsWith("(") ? (a + b) * Integer.parseInt(n[2])
				: problem.contains("*") ? a * b : a + b;
	}

	@Test
	public void mathRightAnswerAtEachLevelPasses() {
		// One pattern per level, indexed by level - 1.
		String[] forms = {"\\d{3} \\+ \\d{3}", "\\(\\d{2,3} \\+ \\d{2}\\) \\* \\d", "\\d{2} \\* \\d{2}"};
		for (int level = 1; level <= 3; level++) {
			MathPuzzleScreen a = start(MathPuzzleScreen.class, level);
			String problem = text(a, R.id.tvNumber);
			assertTrue(problem, problem.matches(forms[level - 1]));
			answer(a, R.id.eTvTotalNumber, R.id.btnCheckTotal, "" + solve(problem));
			assertEquals(problem, Activity.RESULT_OK, result(a));
		}
	}

	@Test
	public void mathWrongOrEmptyAnswerIsRefused() {
		MathPuzzleScreen a = start(MathPuzzleScreen.class, 2);
		// One more than the correct total is always a wrong answer.
		answer(a, R.id.eTvTotalNumber, R.id.btnCheckTotal, "" + (solve(text(a, R.id.tvNumber)) + 1));
		assertEquals(Activity.RESULT_CANCELED, result(a));
		assertEquals("Wrong, try Again", ShadowToast.getTextOfLatestToast());
		MathPuzzleScreen b = start(MathPuzzleScreen.class, 1);
		// An empty field must also finish as cancelled rather than pass.
		answer(b, R.id.eTvTotalNumber, R.id.btnCheckTotal, "");
		assertEquals(Activity.RESULT_CANCELED, result(b));
	}

	@Test
	public void captchaExactTextPasses() {
		CaptchaPuzzleScreen a = start(CaptchaPuzzleScreen.class, 0);
		String shown = text(a, R.id.tvCaptcha);
		assertTrue(shown, shown.matches("[A-Za-z0-9]{5}"));
		answer(a, R.id.eTvCaptchaCode, R.id.btnCheckCaptcha, shown);
		assertEquals(Activity.RESULT_OK, result(a));
	}

	@Test
	public void captchaReloadReplacesTextAndOtherCaseIsRefused() {
		CaptchaPuzzleScreen a = start(CaptchaPuzzleScreen.class, 0);
		String old = text(a, R.id.tvCaptcha);
		a.findViewById(R.id.iBtnReloadCaptcha).performClick();
		// A reload must replace the text with a new five-character code.
		assertNotEquals(old, text(a, R.id.tvCaptcha));
		assertTrue(text(a, R.id.tvCaptcha).matches("[A-Za-z0-9]{5}"));
		answer(a, R.id.eTvCaptchaCode, R.id.btnCheckCaptcha, old);
		assertEquals(Activity.RESULT_CANCELED, result(a));
		assertEquals("Wrong, try Again", ShadowToast.getTextOfLatestToast());

		CaptchaPuzzleScreen b = start(CaptchaPuzzleScreen.class, 0);
		// Reloads up to 50 times until the code holds a letter, because an all-digit code is
		// unchanged by case swapping and would still be the right answer.
		for (int i = 0; i < 50 && text(b, R.id.tvCaptcha).matches("[0-9]*"); i++) {
			b.findViewById(R.id.iBtnReloadCaptcha).performClick();
		}
		String shown = text(b, R.id.tvCaptcha), swapped = "";
		for (char c : shown.toCharArray()) {
			swapped += Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c);
		}
		answer(b, R.id.eTvCaptchaCode, R.id.btnCheckCaptcha, swapped);
		// A case-swapped answer is refused, so the comparison is case-sensitive.
		assertEquals(Activity.RESULT_CANCELED, result(b));
	}

	@Test
	public void shakesFillClockThenPass() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager has no accelerometer until one is added here.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakePuzzleActivity a = start(ShakePuzzleActivity.class, 0);
		Drawable clip = ((ImageView) a.findViewById(R.id.imgShakeClock)).getDrawable();
		// A reading of (0, 0, 9.8) is gravity at rest and must not count as a shake.
		shake(sm, 0, 9.8f);
		assertEquals(0, clip.getLevel());
		// (20, 0, 0) counts as one shake. It raises the drawable level by 500 and vibrates for 100
		// ms.
		shake(sm, 20, 0);
		assertEquals(500, clip.getLevel());
		assertEquals(100, shadowOf((android.os.Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
		// Nineteen more shakes give 20 × 500 = 10000, a full clock, yet the puzzle only finishes
		// on the shake after that.
		for (int i = 0; i < 19; i++) {
			shake(sm, 20, 0);
		}
		assertEquals(10000, clip.getLevel());
		assertFalse(a.isFinishing());
		shake(sm, 20, 0);
		assertEquals(Activity.RESULT_OK, result(a));
	}

	@Test
	public void puzzlesReleaseWakeLockAndSensorWhenDestroyed() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		for (Class<? extends Activity> type : Arrays.asList(MathPuzzleScreen.class, CaptchaPuzzleScreen.class,
				ShakePuzzleActivity.class, FixImagePuzzleActivity.class, MemorizeCardsPuzzle.class)) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("select_level_from_alarm_receiver", 1);
			ActivityController<? extends Activity> puzzle = Robolectric.buildActivity(type, intent).setup();
			// Read right after setup, so it is the lock created while this puzzle started.
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			assertTrue(lock.isHeld());
			puzzle.pause().stop().destroy();
			assertFalse(type.getSimpleName(), lock.isHeld());
		}
		// After all five are destroyed, no sensor listener may remain registered.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	private static void shake(SensorManager sm, float x, float z) {
		// Delivers one accelerometer reading with values (x, 0, z) to every registered listener.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, 0, z}).build());
	}

	@Test
	public void fixImageSolvedByDraggingAfterResizeGivesResultOne() throws Exception {
		FixImagePuzzleActivity a = start(FixImagePuzzleActivity.class, 0);
		JigsawCanvasView v = (JigsawCanvasView) jigsaw(a);
		// The resize runs on a daemon thread joined for at most 10 s, so a size change that never
		// returns fails the test instead of hanging it.
		Thread resize = new Thread(() -> v.onSizeChanged(v.getWidth() / 2, v.getHeight() / 2, v.getWidth(), v.getHeight()));
		resize.setDaemon(true);
		resize.start();
		resize.join(10000);
		assertFalse("a second size change never ends", resize.isAlive());
		// Cell 6 must have been recomputed to fit inside the halved height.
		assertTrue(PuzzleTest.<List<RectF>>get(v, "rectsPositions").get(6).bottom <= v.getHeight() / 2);
		// Solving by drags alone must not finish the activity; the solved state is only checked
		// when the view draws.
		assertEquals(0, arrange(v, 0));
		assertFalse(a.isFinishing());
		v.draw(new Canvas());
		assertEquals(1, result(a));
	}

	@Test
	public void fixImageLabelOrTakenCellDropSnapsBackAndSwappedPairIsNotSolved() throws Exception {
		FixImagePuzzleActivity a = start(FixImagePuzzleActivity.class, 0);
		View v = jigsaw(a);
		// Leaves exactly one piece, y, out of its cell. The loop below takes y as the misplaced
		// piece and x as the last placed one.
		assertEquals(1, arrange(v, 1));
		List<RectF> cells = get(v, "rectsPositions");
		Box y = null, x = null;
		for (Box b : (Box[]) get(v, "bitmapArray")) {
			if (placed(b, cells)) x = b; else y = b;
		}
		RectF yAt = new RectF(y.getPosition()), xAt = new RectF(x.getPosition());
		// Cell 1 is not a drop target, so y snaps back to where it was.
		drag(v, yAt, cells.get(1));
		assertEquals(yAt, y.getPosition());
		RectF yTarget = cells.get(y.getValue() + 2);
		// x moves into y's correct cell and y into x's old cell. Every piece then fills a cell,
		// but these two are swapped, so drawing must not finish.
		drag(v, xAt, yTarget);
		drag(v, yAt, xAt);
		assertEquals(yTarget, x.getPosition());
		assertEquals(xAt, y.getPosition());
		v.draw(new Canvas());
		assertFalse(a.isFinishing());
		// x goes to the free cell 0. The next drag from cell 0 onto x's old cell, now held by y,
		// snaps back, as the following assertion shows.
		drag(v, yTarget, cells.get(0));
		drag(v, cells.get(0), xAt);
		assertEquals(cells.get(0), x.getPosition());
		// y now sits in its own cell, but x stays in cell 0, so the puzzle is still unsolved.
		drag(v, xAt, yTarget);
		v.draw(new Canvas());
		assertFalse(a.isFinishing());
	}

	private static View jigsaw(Activity a) {
		View v = a.findViewById(R.id.jigsawCanvasView);
		// Drag coordinates come from the cell rectangles, so the view must have a real size.
		assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
		return v;
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass would throw NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static boolean placed(Box b, List<RectF> cells) {
		// A piece with value v belongs in cell v + 2; cells 0 and 1 hold no piece when solved.
		return b.getPosition().equals(cells.get(b.getValue() + 2));
	}

	/** Drags pieces (through a free cell when a target is taken) until only `left` are misplaced. */
	private static int arrange(View v, int left) throws Exception {
		List<RectF> cells = get(v, "rectsPositions");
		// Gives up after 12 drags and returns -1 if the goal is not reached.
		for (int move = 0; move < 12; move++) {
			Box[] boxes = get(v, "bitmapArray");
			Box next = null, occupant = null;
			int wrong = 0;
			for (Box b : boxes) {
				if (!placed(b, cells)) {
					wrong++;
					// Picks the misplaced piece with the lowest value to move next.
					next = next == null || b.getValue() < next.getValue() ? b : next;
				}
			}
			if (wrong <= left) return wrong;
			RectF target = cells.get(next.getValue() + 2), free = null;
			// Scans the candidate cells 0, 3, 4, 5 and 6. The first empty one becomes the free
			// cell, and whatever sits in next's target becomes the occupant.
			for (int c : new int[] {0, 3, 4, 5, 6}) {
				Box in = null;
				for (Box b : boxes) {
					if (b.getPosition().equals(cells.get(c))) in = b;
				}
				if (in == null && free == null) free = cells.get(c);
				if (c == next.getValue() + 2) occupant = in;
			}
			// If the target is taken, the occupant is moved to the free cell and next is placed on
			// a later pass; otherwise next goes straight to its target.
			drag(v, occupant == null ? next.getPosition() : occupant.getPosition(), occupant == null ? target : free);
		}
		return -1;
	}

	private static void drag(View v, RectF from, RectF to) {
		// Presses at the centre of the source cell, moves to the centre of the target cell and
		// releases there.
		float fx = from.centerX(), fy = from.centerY(), tx = to.centerX(), ty = to.centerY();
		touch(v, MotionEvent.ACTION_DOWN, fx, fy);
		touch(v, MotionEvent.ACTION_MOVE, tx, ty);
		touch(v, MotionEvent.ACTION_UP, tx, ty);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both 0. The event is recycled after dispatch because obtain
		// takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Builds card view ids such as imgOneWhite and imgOneBlue.
	 */
	private static final String[] NUMBERS = {"One", "Two", "Three", "Four", "Five", "Six", "Seven",
			"Eight", "Nine", "Ten", "Eleven", "Twelve"};

	private static ImageView card(Activity a, int i, String colour) {
		// getIdentifier returns 0 for an unknown name, and findViewById then yields null.
		return a.findViewById(a.getResources().getIdentifier("img" + NUMBERS[i] + colour, "id", a.getPackageName()));
	}

	/** Starts the puzzle, notes the five white cards shown, and waits until all are hidden. */
	private static MemorizeCardsPuzzle memorise(List<Integer> shown) {
		MemorizeCardsPuzzle a = start(MemorizeCardsPuzzle.class, 0);
		// One second in, five white faces are showing and the other cards show blue. No blue card
		// has a click listener yet.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (int i = 0; i < 12; i++) {
			if (card(a, i, "White").getVisibility() == View.VISIBLE) shown.add(i);
			else assertEquals(View.VISIBLE, card(a, i, "Blue").getVisibility());
			assertFalse(card(a, i, "Blue").hasOnClickListeners());
		}
		assertEquals(5, shown.size());
		assertEquals("MEMORISE", text(a, R.id.tvMemorizeCardsTitle));
		// Five more seconds hide every white face and make every blue card clickable, and the
		// titles switch to picking.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		for (int i = 0; i < 12; i++) {
			assertEquals(View.VISIBLE, card(a, i, "Blue").getVisibility());
			assertEquals(View.INVISIBLE, card(a, i, "White").getVisibility());
			assertTrue(card(a, i, "Blue").isClickable());
		}
		assertEquals("PICK", text(a, R.id.tvMemorizeCardsTitle));
		assertEquals("SELECT CARDS", text(a, R.id.tvMemorizeCardsBottomTitle));
		return a;
	}

	private static void tap(ImageView card) {
		assertEquals(View.VISIBLE, card.getVisibility());
		card.performClick();
		// One second of idling lets any delayed steps posted by the click run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void cardsPickingTheFiveShownPasses() {
		List<Integer> shown = new ArrayList<>();
		MemorizeCardsPuzzle a = memorise(shown);
		for (int i : shown) {
			tap(card(a, i, "Blue"));
		}
		assertEquals(Activity.RESULT_OK, result(a));
	}

	@Test
	public void cardsWrongSetFailsAndUnpickedCardDoesNotCount() {
		List<Integer> shown = new ArrayList<>();
		MemorizeCardsPuzzle a = memorise(shown);
		int wrong = 0;
		while (shown.contains(wrong)) wrong++;
		for (int i = 0; i < 4; i++) {
			tap(card(a, shown.get(i), "Blue"));
		}
		// The fifth pick completes a set that contains a wrong card, so the puzzle finishes
		// cancelled.
		tap(card(a, wrong, "Blue"));
		assertEquals(Activity.RESULT_CANCELED, result(a));
		assertEquals("Wrong Cards Selected, try Again", ShadowToast.getTextOfLatestToast());

		shown.clear();
		MemorizeCardsPuzzle b = memorise(shown);
		wrong = 0;
		while (shown.contains(wrong)) wrong++;
		tap(card(b, shown.get(0), "Blue"));
		tap(card(b, shown.get(1), "Blue"));
		tap(card(b, wrong, "Blue"));
		tap(card(b, shown.get(2), "Blue"));
		// Tapping the white face of a picked card turns it back to blue, so it no longer counts
		// toward the five.
		tap(card(b, wrong, "White"));
		assertEquals(View.VISIBLE, card(b, wrong, "Blue").getVisibility());
		tap(card(b, shown.get(3), "Blue"));
		// Only four correct cards are picked so far, so the puzzle is still open.
		assertFalse(b.isFinishing());
		tap(card(b, shown.get(4), "Blue"));
		assertEquals(Activity.RESULT_OK, result(b));
	}
}
