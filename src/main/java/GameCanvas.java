import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The GameCanvas class is the main class which manages all the logic of a
 * MIDlet: it is a thread, manages the canvas and manages the keys given by the
 * player.
 */
public final class GameCanvas extends Canvas implements Runnable {
  private MIDlet midlet = null;

  /**
   * Singleton set by create() and cleared when the game thread ends, so getInstance() returns null
   * before creation and after stop.
   */
  private static GameCanvas instance;
  /** Flag for thread */
  private volatile boolean running = true;
  /** The game thread */
  private Thread thread = null;

  public Screen currentScreen;
  private boolean screenPending = false;
  /**
   * Stores view width and height.
   */
  public static int width, height;

  private static boolean fullScreen = false;

  // Default font used throughout the whole game
  public BitmapFont ui;

  /** Colors for the UI */
  public static int backgroundColor = 0x583120;
  public static int lineColor = 0x9E8075;

  // Position, margins and placement for labels in the bottom of the screen
  public static int marginLeft = 10;
  public static int marginRight = 10;
  public static int labelAlign = Graphics.VCENTER;

  // Position and placement of the title in top of the screen
  public static int infoX = 40;
  public static int infoY = 20;
  public static int infoAlign = Graphics.HCENTER;
  public static int infoAnchor = Graphics.TOP;

  /**
   * Bitmap drawn in the background, or null to fill the background with the
   * fill color instead.
   */
  public static Image backgroundImage = null;
  /** Stores the color used to fill the background */
  public static int fillColor = 0x000000;
  /** Whether the background bitmap is drawn */
  public boolean drawBackground = true;
  /** Top left corner of background bitmap, if any. */
  private static int imageX = 0, imageY = 0;
  // Indicate if the filling color must be painted behind the background bitmap
  private boolean backgroundCentered = false;
  /** Whether the top and bottom bars must be painted again */
  // Default to repaint at least once
  public boolean needsRepaint = true;

  /** Bitmap indicating the positions of the hint commands */
  public static Image hintImage = null;
  /** Flags indicating which of the hints must be drawn */
  public static int hintFlags = 0;

  /** Indicate where the actual play area begins (in pixels) */
  public int contentTop;
  /** Height of the bottom bar, with the extra 1 pixel spacing vertically */
  public int bottomBarHeight;
  /** Width of the content area */
  public int contentWidth;
  /** Height of the content area */
  public int contentHeight;
  
  public static GameCanvas getInstance() {
    return instance;
  }

  /**
   * Only the first call builds the canvas. Later calls ignore their arguments and return the
   * existing instance.
   */
  public static GameCanvas create(int width, int height,
      BitmapFont f, MIDlet midlet) {
    if (instance == null) {
      instance = new GameCanvas(width, height, f, midlet);
    }
    return instance;
  }

  /**
   * Sets whether the bottom bar with soft labels and the hint fonts must be
   * painted.
   */
  public final void applyFullScreen(boolean flag) {
    fullScreen = flag;
    // Must cause bottom bar to be drawn again if needed
    needsRepaint = true;
    layout();
  }

  /**
   * Make a screen the current focus of action. This also marks the screen as
   * dirty, so it is re-painted in the next game tick.
   */
  public final void setScreen(Screen s) {
    // Hint flags are reset on every screen change, so the new screen has to set its own hints
    // again.
    hintFlags = 0;
    needsRepaint = true;
    // Set screen as dirty to make it paint at least once
    s.dirty = true;
    // onShow runs before the swap, while the old screen may still be updating on the game thread.
    s.onShow();
    synchronized (this) {
      currentScreen = s;
      // Makes the next game tick skip update once, so a new screen is painted before its first
      // update.
      screenPending = true;
    }
  }

  public static void clearBackground() {
      backgroundImage = null;
      System.gc();
  }

  /**
   * Sets whether the background filling and bitmap must be centered.
   */
  public final void setBackground(boolean b, int fillColor) {
    // If background image is enabled, set offsets
    if (b) {
      // Centring needs backgroundImage to be set first. For example, a 240-wide canvas and a
      // 100-wide image give imageX = 120 - 50 = 70.
      imageX = (width >> 1) - (backgroundImage.getWidth() >> 1);
      imageY = ((height - contentTop) >> 1) -
          (backgroundImage.getHeight() >> 1);
    } else {
      imageX = 0;
      imageY = 0;
    }
    // Set filling colour
    GameCanvas.fillColor = fillColor;
    backgroundCentered = b;
  }

  /**
   * Game loop: update, yield, repaint, then wait out the rest of a 50 ms tick. When running
   * becomes false it clears the singleton and ends the MIDlet.
   */
  public final void run() {
    long startTime, elapsedTime;
    /**
     * Do normal operation of updating the menu state, waiting for keys to
     * fire and repainting the screen every 50 milliseconds.
     */
    do {
      startTime = System.currentTimeMillis();
      // Do not update if there is a new menu waiting....
      if (currentScreen != null && !screenPending) {
        // update() holds the canvas lock, so it cannot run at the same time as the synchronized
        // paint().
        synchronized (this) {
          currentScreen.update();
        }
      } else {
        screenPending = false;
      }
      // Force call to request for low-priority thread
      try {
        Thread.sleep(1L);
      } catch (Exception e) {}

      if (isShown()) {
        repaint();
        // serviceRepaints blocks until paint has finished, so each tick draws at most one frame.
        serviceRepaints();
      }
      if ((elapsedTime = System.currentTimeMillis() - startTime) < 50) {
        synchronized (this) {
          try {
            // wait() needs the monitor. Waiting releases it, so paint can run during the idle part
            // of the tick.
            wait(50 - elapsedTime);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    } while (running);
    thread = null;
    instance = null;
    // Remove background
    backgroundImage = null;
    // Free resources when exited
    if(midlet != null) {
      midlet.notifyDestroyed();
    }
  }

  /**
   * Stop thread execution. The thread may be working on something, so give it
   * 1.5 seconds to finish its job before returning.
   */
  public final void stop() {
    long startTime = System.currentTimeMillis();
    running = false;
    // Give 1.5 seconds for thread to finish
    while (System.currentTimeMillis() - startTime < 1500 && thread != null) {
      try {
        Thread.sleep(1L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Set the background image's offset with regards to the upper left corner
   * of the screen.
   */
  public static void setBackgroundOffset(int x, int y) {
    imageX = x;
    imageY = y;
  }

  /**
   * A screen that comes back into view is fully redrawn, including the bars.
   */
  public final void showNotify() {
    if (currentScreen != null) {
      currentScreen.dirty = true;
      currentScreen.onVisibility(true);
    }
    needsRepaint = true;
  }

  public final void hideNotify() {
    if (currentScreen != null) {
      currentScreen.onVisibility(false);
    }
  }

  /**
   * Only the dirty flag controls the background repaint. The current screen is drawn on every
   * call, translated below the top bar.
   */
  public final synchronized void paint(Graphics canvas) {
    // Boolean indicating if the visible screen is dirty
    boolean isDirty;

    if (!running) {
      canvas.setColor(0x000000);
      canvas.fillRect(0, 0, getWidth(), getHeight());
      return;
    }

    isDirty = currentScreen != null ?
      currentScreen.dirty : true;

    // Repaint the background only when the screen is dirty
    if (isDirty) {
      // Paint area below bottom hint
      if (getHeight() > height) {
        canvas.setColor(fillColor);
        canvas.fillRect(0, height, getWidth(),
            getHeight() - height);
      }
      // Clip to the content area
      canvas.setClip(0, contentTop, contentWidth,
          contentHeight);
      // Paint over the screen each frame, blank canvas
      if (backgroundImage != null && drawBackground) {
        if (backgroundCentered) {
          canvas.setColor(fillColor);
          // Fill the whole content area behind the bitmap
          canvas.fillRect(0, contentTop, contentWidth, contentHeight);
        }
        canvas.drawImage(backgroundImage, imageX, contentTop + imageY,
            Graphics.TOP | Graphics.LEFT);
      } else {
        canvas.setColor(fillColor);
        canvas.fillRect(0, contentTop, contentWidth, contentHeight);
      }
      // Reset clipping to normal when done
      canvas.setClip(0, 0, width, height);
    }

      if(currentScreen != null) {
          canvas.translate(0, contentTop);
          currentScreen.draw(canvas);
          // Undoes the whole translation, including any left over by the screen's draw.
          canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
      }

    // Restore initial clipping of display
    canvas.setClip(0, 0, width, height);
    // The bars are redrawn only when needsRepaint is set, and drawChrome clears it again.
    if (!fullScreen && needsRepaint) {
      drawChrome(canvas);
    }
  }

  /**
   * Some devices throw on unmapped key codes, so such keys map to 0.
   */
  public final int gameAction(int keyCode) {
    try {
      return super.getGameAction(keyCode);
    } catch (Exception e) {
      return 0;
    }
  }

  public static boolean isRightSoftKey(int keyCode) {
    if (keyCode == -6) {
      return true;
    }
    return false;
  }

  public final void keyPressed(int keyCode) {
      if(currentScreen != null) {
          final Screen screen = currentScreen;
          currentScreen.onKey(keyCode, true);
          // Process the issued command only when the current screen hasn't changed.
          if(screen != currentScreen) {
              return;
          }
          // Toolbar buttons are not handled when in fullscreen mode
          if(!fullScreen) {
              switch(keyCode) {
                  // Key -6 fires rightCommand and -7 fires leftCommand, and both need content to
                  // be set.
                  case -6:
                      if(currentScreen.rightCommand != null &&
                                                              currentScreen.content != null) {
                          currentScreen.content.onMenuCommand(currentScreen, currentScreen.rightCommand);
                      }
                      break;

                  case -7:
                      if(currentScreen.leftCommand != null &&
                                                              currentScreen.content != null) {
                          currentScreen.content.onMenuCommand(currentScreen, currentScreen.leftCommand);
                      }
                      break;

                  default:
                      if(gameAction(keyCode) == Canvas.FIRE &&
                              currentScreen.middleCommand != null && currentScreen.content != null) {
                          currentScreen.content.onMenuCommand(currentScreen, currentScreen.middleCommand);
                      }
              }
          }
      }
  }

    public final void keyReleased(int keyCode) {
        if(currentScreen != null) {
            currentScreen.onKey(keyCode, false);
        }
    }
  /**
   * Needs ui to be set before the non-fullscreen branch runs. The top bar is the hint height plus
   * 1, raised to glyph height plus 2 if it is smaller. The bottom bar uses the same height, so
   * content = height minus both bars.
   */
  private void layout() {
    contentWidth = width;
    // Reset image placement if needed
    imageX = 0;
    imageY = 0;

    if(fullScreen) {
        contentTop = 0;
        contentHeight = height;
    } else {
        final int labelHeight = ui.getGlyphHeight();
        if(hintImage != null) {
            contentTop = hintImage.getHeight() + 1;
        } else {
            contentTop = 0;
        }
        bottomBarHeight = contentTop;
        // Only if the top and bottom bars are too small too draw, increase height
        if(contentTop < labelHeight) {
            contentTop = bottomBarHeight =
                    labelHeight + 2;
        }
        contentHeight = height - bottomBarHeight - contentTop;
    }
    if(currentScreen != null) {
        currentScreen.setSize(contentWidth, contentHeight);
    }
  }

  // Paints the top and bottom bars with the hints, the title and the command
  // labels
  private void drawChrome(Graphics canvas) {
    // Paint for title area (not translated)
    // Draw title bar
    canvas.setColor(backgroundColor);
    // The bottom fill is one pixel taller than the bar, which covers its last row.
    canvas.fillRect(0, 0, width, contentTop);
    // Draw bottom commands bar
    canvas.fillRect(0, height - bottomBarHeight,
        width, bottomBarHeight + 1);
    // Line that separates top info bar and bottom command bar
    canvas.setColor(lineColor);
    canvas.drawLine(0, contentTop, width, contentTop);
    canvas.drawLine(0, height - bottomBarHeight, width,
        height - bottomBarHeight);

    if(hintFlags > 0 && hintImage != null) {   
      // The hint bitmap has two halves. Bit 1 shows the top half and bit 2 the bottom half; each
      // is drawn by clipping the full image.
      final int hintX = (width >> 1) - (hintImage.getWidth() >> 1) - 1;
      final int hintY = height - hintImage.getHeight();
      // Upper half of the hint bitmap
      if((hintFlags & 1) == 1) {
        canvas.setClip(hintX, hintY, hintImage.getWidth(),
            (hintImage.getHeight() >> 1) + 1);
        canvas.drawImage(hintImage, hintX, hintY, 0);
      }

      // Lower half of the hint bitmap
      if((hintFlags & 2) == 2) {
        canvas.setClip(hintX, hintY + (hintImage.getHeight() >> 1) + 1,
            hintImage.getWidth(), hintImage.getHeight() >> 1);
        canvas.drawImage(hintImage, hintX, hintY, 0);
      }
      // That bitmap for hints is an exception of painting on the top and bottom
      // bar areas, so it must reset the clipping as it's drawn
      canvas.setClip(0, 0, width, height);
    }
    // Title and command strings
    if(currentScreen != null) {
        // Paint title string whenever it is not null
        if(currentScreen.title != null) {
            ui.drawString(canvas, currentScreen.title, infoX, infoY,
                infoAlign | infoAnchor);
        }
        // Not all commands are visible at the same time, so check for each of them
        if(currentScreen.rightCommand != null) {
            // The right command is drawn at marginLeft, on the left side, and the left command
            // near the right edge.
            ui.drawString(canvas, currentScreen.rightCommand.getLabel(),
                marginLeft, height -
                marginRight, labelAlign | Graphics.HCENTER);
        }
        if(currentScreen.leftCommand != null) {
            ui.drawString(canvas, currentScreen.leftCommand.getLabel(),
                width - marginLeft, height - marginRight,
                labelAlign | Graphics.HCENTER);
        }
    }

    // Refresh only at the end of explicit drawing
    needsRepaint = false;
  }

  /**
   * Create a thread priority for the new game canvas thread, and then it starts
   * it.
   */
  private void startThread() {
    thread = new Thread(this);
    // Maximum priority for the game loop. The 1 ms sleep in run lets other threads get time.
    thread.setPriority(Thread.MAX_PRIORITY);
    // By default the created thread is initialized with NORM priority
    thread.start();
  }

  private GameCanvas(int width, int height, BitmapFont f, MIDlet midlet) {
    this.midlet = midlet;
    ui = f;
    // Fullscreen mode must be set before layout, which depends on the logical width and height
    // stored just below.
    setFullScreenMode(true);

    // Set the width and height for drawing to the given parameters
    GameCanvas.width = width;
    GameCanvas.height = height;
    layout();

    // Now that we are able to paint top info bar and drawing parameters have
    // been set, start the game thread
    startThread();
  }

  public static Image loadImage(String path) throws IOException {
    try {
      return Image.createImage(path);
    } catch (Exception e) {
      e.printStackTrace();
      // Any creation failure is turned into an IOException that names the path.
      throw new IOException("Failed to load/create file: " + path);
    }
  }
}
