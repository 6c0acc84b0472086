package t3.testsupport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** Drives SWT dialogs in tests without blocking: find widgets, click, act on a shell once it opens. */
public final class Ui {
	private Ui() {
	}

	/**
	 * Depth-first through nested composites, in child order; the root itself is not tested.
	 */
	public static <T> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Composite) found.addAll(find((Composite) c, type));
		}
		return found;
	}

	public static Button button(Composite root, String text) {
		// Exact text match, first hit in find order; throws if no button has that text.
		return find(root, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
	}

	/** Selects a button (radios and checks too) and fires its selection listeners. */
	public static void click(Button b) {
		// Setting a selection in code fires no events and does not clear other radios. So a
		// selected radio sibling in the same parent is cleared and notified, as a real click would
		// do. A check is always set to true, never toggled.
		if ((b.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
			for (Button other : find(b.getParent(), Button.class)) {
				if ((other.getStyle() & SWT.RADIO) != 0 && other != b && other.getSelection()) {
					other.setSelection(false);
					other.notifyListeners(SWT.Selection, new Event());
				}
			}
			b.setSelection(true);
		}
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the action once a visible shell with this title exists (polled from the event loop, up to 10 s). */
	public static void onShell(String title, Consumer<Shell> action) {
		Display d = Display.getDefault();
		// Polls on the UI thread every 50 ms. The first run plus 200 reschedules is about 10 s,
		// after which it stops without calling the action.
		d.timerExec(50, new Runnable() {
			int tries;

			@Override
			public void run() {
				for (Shell s : d.getShells()) {
					if (s.isVisible() && s.getText().equals(title)) {
						action.accept(s);
						return;
					}
				}
				if (tries++ < 200) d.timerExec(50, this);
			}
		});
	}

	/** Runs the trigger, which opens a message box with this title, and returns the box's text after closing it. */
	public static String message(String title, Runnable trigger) {
		StringBuilder text = new StringBuilder();
		onShell(title, s -> {
			find(s, Label.class).forEach(l -> text.append(l.getText()).append('\n'));
			s.close();
		});
		// The watcher is registered first because the trigger may not return until the box closes.
		// The timer then fires inside the box's own event loop.
		trigger.run();
		// A box with no labels leaves the text empty, so this fails after 10 s.
		waitUntil(() -> text.length() > 0);
		return text.toString();
	}

	public static void waitUntil(BooleanSupplier condition) {
		Display d = Display.getDefault();
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// When no event is pending, a 20 ms timer wakes sleep() so the deadline and condition
			// are checked again.
			if (!d.readAndDispatch()) {
				d.timerExec(20, () -> { });
				d.sleep();
			}
		}
		// Checked once more after the loop, so a condition met on the last pass still succeeds.
		if (!condition.getAsBoolean()) throw new AssertionError("condition not reached in 10 s");
	}
}
