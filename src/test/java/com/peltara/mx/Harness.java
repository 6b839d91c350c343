/*
 * The static initialiser installs the headless application, the GL proxy, the display and the
 * input once per JVM, and all later state is static and shared by every test. start clears the
 * toasts and TestInput before building a fresh Game, and frames runs game.render. The input
 * helpers both update what TestInput reports to polling and call the current input processor
 * directly. field reads private state by reflection so tests can assert on it.
 */
package com.peltara.mx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.peltara.mx.gamestates.GameState;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs Game headless on the test thread, as the desktop launcher runs it: libGDX's headless
 * backend for Gdx.app and Gdx.files (reporting itself as a desktop), with three stand-ins. A
 * renderer is not rebuilt: GL20 is a stand-in that accepts every call and answers shader compile
 * and link as done. The display is a stand-in of 854x480 at 96 dpi, each frame 1/60 s long. Input
 * is a stand-in that the tests drive: keys, pointers, accelerometer and text prompt answers.
 */
public class Harness {
	public static final int WIDTH = 854, HEIGHT = 480;
	/**
	 * Collects every text the game shows as a toast, through the callback that start gives to
	 * Game.
	 */
	public static final List<String> toasts = new ArrayList<String>();
	public static final TestInput input = new TestInput();
	public static Game game;

	static final Graphics graphics = new MockGraphics() {
		@Override public int getWidth() { return WIDTH; }
		@Override public int getHeight() { return HEIGHT; }
		@Override public int getBackBufferWidth() { return WIDTH; }
		@Override public int getBackBufferHeight() { return HEIGHT; }
		@Override public float getDeltaTime() { return 1 / 60f; }
		@Override public float getPpcX() { return 96 / 2.54f; }
		@Override public float getPpcY() { return 96 / 2.54f; }
		// Read at call time, so it returns the GL proxy that is built later in the static block.
		@Override public GL20 getGL20() { return Gdx.gl20; }
	};

	static {
		// A gamepad is a device: JInput finds the stand-in controller environment instead, and
		// reads this once, on USBGamePad's first look at the controllers.
		System.setProperty("jinput.plugins", "com.peltara.mx.input.GamepadStandIn");
		System.setProperty("jinput.useDefaultPlugin", "false");
		new HeadlessApplication(new ApplicationAdapter() {}) {
			@Override public Graphics getGraphics() { return Harness.graphics; }
			@Override public Input getInput() { return Harness.input; }
			@Override public ApplicationType getType() { return ApplicationType.Desktop; }
		};
		// An array, so that the lambda below can advance the counter. Every other int-returning GL
		// call gets the next number, starting at 1, so the handles it gives out are distinct and
		// nonzero.
		int[] handles = { 1 };
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
						// Writes 1 into the caller's buffer at index 0 for a compile or link
						// status query, and 0 for any other parameter.
						int pname = (Integer) args[1];
						((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
					} else if (name.equals("glGetIntegerv")) {
						((IntBuffer) args[1]).put(0, 4096);
					}
					Class<?> type = method.getReturnType();
					// These two are checked before the int fallback below, which would otherwise
					// hand them a counter value.
					if (name.equals("glGetError"))
						return 0;
					if (name.equals("glCheckFramebufferStatus"))
						return GL20.GL_FRAMEBUFFER_COMPLETE;
					return type == int.class ? handles[0]++ : type == boolean.class ? false : type == String.class ? "" : null;
				});
		// Assigned after the application is built, so these replace whatever its constructor
		// stored in Gdx.
		Gdx.graphics = graphics;
		Gdx.input = input;
	}

	/** Starts a new Game as the launcher does, on the Intro screen. */
	public static Game start() {
		toasts.clear();
		input.reset();
		game = new Game(text -> toasts.add(text));
		// create runs before any frame, so the Intro exists as soon as start returns.
		game.create();
		return game;
	}

	/** Starts a new Game and skips the Intro with a tap, so the main menu shows. */
	public static Game startAtMainMenu() {
		start();
		// Intro ends on the release, and the next frame lets Game swap to the main menu.
		tap(WIDTH / 2, HEIGHT / 2);
		frames(1);
		return game;
	}

	/**
	 * Starts a new Game and lets it build the named state itself, as it does after a state that is
	 * done; the answers go to the text prompts that follow.
	 */
	public static Object startAt(String next, String... answers) throws ReflectiveOperationException {
		start();
		// The answers are queued before the frame, so the prompts raised while the named state is
		// built get them in order.
		input.answers.addAll(Arrays.asList(answers));
		Field gameState = Game.class.getDeclaredField("gameState");
		gameState.setAccessible(true);
		// Game's private gameState is replaced by a proxy. It answers isDone with true,
		// getNextGameState with next, any other boolean method with false, and everything else
		// with null. If that field is renamed, getDeclaredField throws.
		gameState.set(game, Proxy.newProxyInstance(Harness.class.getClassLoader(),
				new Class<?>[] { GameState.class, InputProcessor.class },
				(proxy, method, args) -> method.getName().equals("isDone") ? Boolean.TRUE
						: method.getName().equals("getNextGameState") ? next
								: method.getReturnType() == boolean.class ? Boolean.FALSE : null));
		// One frame makes Game act on the finished proxy and build the named state.
		frames(1);
		return state();
	}

	public static void frames(int count) {
		// Each render is one frame of exactly 1/60 s, so 60 frames make one second of game time.
		for (int i = 0; i < count; i++)
			game.render();
	}

	public static Object state() {
		return field(game, "gameState");
	}

	/** Reads a field of any object, such as an actor of a screen. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		// Walks up the superclasses because getDeclaredField only sees fields declared by that
		// exact class. The cast is unchecked, so asking for the wrong type fails at the caller.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	static InputProcessor processor() {
		return input.getInputProcessor();
	}

	/** Screen coordinates, y down, as the backend reports them. */
	public static void press(int pointer, int x, int y) {
		// The position is recorded first, so polling calls made while the event is handled already
		// see the pointer.
		input.pointers.put(pointer, new int[] { x, y });
		processor().touchDown(x, y, pointer, Input.Buttons.LEFT);
	}

	public static void drag(int pointer, int x, int y) {
		input.pointers.put(pointer, new int[] { x, y });
		processor().touchDragged(x, y, pointer);
	}

	public static void release(int pointer, int x, int y) {
		// Removed before the event, so isTouched is already false while touchUp is handled.
		input.pointers.remove(pointer);
		processor().touchUp(x, y, pointer, Input.Buttons.LEFT);
	}

	public static void tap(int x, int y) {
		press(0, x, y);
		release(0, x, y);
	}

	/** Screen point of an actor's centre. */
	public static int[] centre(Actor actor) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		// Stage y grows upward, so subtracting from HEIGHT gives the y-down screen row: a stage
		// point (427, 100) becomes (427, 380). Stage and screen units are treated as the same
		// pixels.
		return new int[] { Math.round(point.x), HEIGHT - Math.round(point.y) };
	}

	public static void click(Actor actor) {
		int[] point = centre(actor);
		tap(point[0], point[1]);
	}

	public static void key(int keycode) {
		// keysDown is left untouched, so isKeyPressed stays false for this key; tests that need a
		// held key add it to keysDown instead.
		processor().keyDown(keycode);
		processor().keyUp(keycode);
	}

	public static class TestInput extends MockInput {
		InputProcessor processor;
		public final Set<Integer> keysDown = new HashSet<Integer>();
		public final Map<Integer, int[]> pointers = new HashMap<Integer, int[]>();
		/** Answers for the next text prompts, in order; null answers with Cancel. */
		public final LinkedList<String> answers = new LinkedList<String>();
		public final List<String> prompts = new ArrayList<String>();
		public float accelerometerY;
		public boolean multitouch;

		void reset() {
			keysDown.clear();
			pointers.clear();
			answers.clear();
			prompts.clear();
			accelerometerY = 0;
			multitouch = false;
		}

		@Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
		@Override public InputProcessor getInputProcessor() { return processor; }
		@Override public boolean isKeyPressed(int key) { return keysDown.contains(key); }
		@Override public boolean isTouched() { return !pointers.isEmpty(); }
		@Override public boolean isTouched(int pointer) { return pointers.containsKey(pointer); }
		@Override public int getX() { return getX(0); }
		@Override public int getY() { return getY(0); }
		@Override public int getX(int pointer) { return pointers.containsKey(pointer) ? pointers.get(pointer)[0] : 0; }
		@Override public int getY(int pointer) { return pointers.containsKey(pointer) ? pointers.get(pointer)[1] : 0; }
		@Override public float getAccelerometerY() { return accelerometerY; }
		/**
		 * True only for a multitouch screen, and only when a test sets multitouch.
		 */
		@Override public boolean isPeripheralAvailable(Peripheral peripheral) { return peripheral == Peripheral.MultitouchScreen && multitouch; }

		@Override
		public void getTextInput(TextInputListener listener, String title, String text, String hint) {
			// Every prompt is logged as title|text even when no answer is queued. With nothing
			// queued, the listener is never called.
			prompts.add(title + "|" + text);
			if (!answers.isEmpty()) {
				String answer = answers.removeFirst();
				if (answer == null)
					listener.canceled();
				else
					listener.input(answer);
			}
		}
	}
}
