/* Stand-in for the client's clip player library: shows a clip's frames with play/pause and a frame slider. */
package com.obmenix.isxc.clipplayer.player;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

public class MoviePlayerWidget extends Composite {
	private static final int FRAME_MILLIS = 500;

	private Image[] images = new Image[0];
	private int current;
	private Canvas canvas;
	private Scale scale;
	private Label frameLabel;
	private Button playButton;
	private final Runnable step = this::step;

	public MoviePlayerWidget(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		addDisposeListener(e -> {
			getDisplay().timerExec(-1, step);
			for (Image image : images) {
				image.dispose();
			}
		});
	}

	/** Loads the clip's frames through the loader into a new Cache and shows them. Call on the UI thread. */
	public void setClip(IClipContainer container, ICacheLoader loader) {
		Cache cache = new Cache();
		loader.setCache(cache);
		MovieData[] frames = loader.getClipData(container.getStartTime(), container.getStopTime(), null);
		if (frames.length > 0) {
			loader.getPictures(frames[0].getTime(), frames[frames.length - 1].getTime(), true);
		}
		long[] times = cache.getPictureTimes();
		images = new Image[times.length];
		for (int i = 0; i < times.length; i++) {
			images[i] = new Image(getDisplay(), new ByteArrayInputStream(cache.getPicture(times[i])));
		}
		if (images.length == 0) {
			new Label(this, SWT.NONE).setText("No pictures in this clip");
			layout();
			return;
		}
		canvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
		// The player's preferred size holds the first frame at its own size.
		GridData canvasData = new GridData(SWT.FILL, SWT.FILL, true, true);
		canvasData.widthHint = images[0].getBounds().width;
		canvasData.heightHint = images[0].getBounds().height;
		canvas.setLayoutData(canvasData);
		canvas.addPaintListener(e -> {
			Rectangle area = canvas.getClientArea();
			Rectangle size = images[current].getBounds();
			double zoom = Math.min((double)area.width / size.width, (double)area.height / size.height);
			Point shown = new Point((int)(size.width * zoom), (int)(size.height * zoom));
			e.gc.drawImage(images[current], 0, 0, size.width, size.height,
				(area.width - shown.x) / 2, (area.height - shown.y) / 2, shown.x, shown.y);
		});
		Composite controls = new Composite(this, SWT.NONE);
		controls.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout controlsLayout = new GridLayout(2, false);
		controlsLayout.marginHeight = 0;
		controlsLayout.marginWidth = 0;
		controls.setLayout(controlsLayout);
		playButton = new Button(controls, SWT.PUSH);
		// Wide enough for both of its texts.
		playButton.setText("Pause");
		playButton.setLayoutData(new GridData(playButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.DEFAULT));
		playButton.setText("Play");
		playButton.addListener(SWT.Selection, e -> {
			boolean play = playButton.getText().equals("Play");
			playButton.setText(play ? "Pause" : "Play");
			getDisplay().timerExec(play ? FRAME_MILLIS : -1, step);
		});
		scale = new Scale(controls, SWT.HORIZONTAL);
		scale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		scale.setMinimum(0);
		scale.setMaximum(Math.max(1, images.length - 1));
		scale.setEnabled(images.length > 1);
		scale.addListener(SWT.Selection, e -> showFrame(scale.getSelection()));
		frameLabel = new Label(this, SWT.NONE);
		frameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		showFrame(0);
		layout(true, true);
	}

	/** The number of frames loaded into the cache and shown by this player. */
	public int getFrameCount() {
		return images.length;
	}

	private void showFrame(int index) {
		current = index;
		scale.setSelection(index);
		frameLabel.setText("Frame " + (index + 1) + " of " + images.length);
		canvas.redraw();
	}

	private void step() {
		if (isDisposed()) {
			return;
		}
		showFrame((current + 1) % images.length);
		getDisplay().timerExec(FRAME_MILLIS, step);
	}
}
