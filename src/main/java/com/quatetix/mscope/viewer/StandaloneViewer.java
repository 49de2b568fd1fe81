/*
 * Hosts the viewer in a desktop window. The constructor registers the window with ViewerContext
 * and adds a card-layout content panel. It then starts a lifecycle manager, fed either by a fixed
 * parameter map or by a loaded StandaloneConfiguration, and sets the title, icons and bounds
 * before showing the window. Parameters reach the lifecycle through a ParameterProvider set on the
 * DataExchange. Moves and resizes are collapsed into one delayed window state save on a shared
 * timer, and the next start reads that state back. shutdown saves the state, stops and closes the
 * lifecycle, releases the context and disposes the window.
 */
package com.quatetix.mscope.viewer;

import support.Bootstrap;
import support.BuildInfo;
import support.ConfigLoader;
import support.Messages;
import support.StoredValue;
import support.WindowState;
import support.WindowStateStore;

import com.quatetix.mscope.common.lifecycle.LifecycleException;
import com.quatetix.mscope.common.media.MediaResources;
import com.quatetix.mscope.common.media.TextChecks;
import com.quatetix.mscope.common.standalone.ConfigUrlInfo;
import com.quatetix.mscope.common.standalone.ConfigurationHolder;
import com.quatetix.mscope.common.standalone.StandaloneConfiguration;
import com.quatetix.mscope.common.standalone.StandaloneWindow;
import com.quatetix.mscope.common.standalone.exception.ConfigParameterException;
import com.quatetix.mscope.viewer.lifecycle.DataExchange;
import com.quatetix.mscope.viewer.lifecycle.LifecycleManager;
import com.quatetix.mscope.viewer.lifecycle.LifecycleManagerFactory;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import org.apache.log4j.Logger;

public class StandaloneViewer extends StandaloneWindow implements Viewer {
    private static final Logger logger = Logger.getLogger(StandaloneViewer.class);
    /**
     * Holds the dialog texts and the resource names of the icons, loaded once for the default
     * locale.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("ViewerStandaloneBundle", Locale.getDefault());

    /**
     * Both are set by initialize and cleared by shutdown, so they are null before startup and
     * after shutdown.
     */
    private LifecycleManager lifecycleManager;
    private DataExchange dataExchange;

    /**
     * A null value selects the start without configuration.
     */
    private final ConfigUrlInfo configUrlInfo;

    /**
     * Receives the viewer content through getComponentInstance; its CardLayout shows one child at
     * a time.
     */
    private JPanel mainContentPanel = new JPanel();

    // One daemon thread runs every window state save; shutdown stops it.
    private final Timer saveTimer = new Timer(true);

    StandaloneViewer(ConfigUrlInfo configUrlInfo) {
        ViewerContext.register(this);
        add(mainContentPanel);
        mainContentPanel.setLayout(new CardLayout());
        this.configUrlInfo = configUrlInfo;
        afterConstruction();

        logger.info(BuildInfo.name());
        logger.info(BuildInfo.version());

        // On any startup failure initialize exits the JVM, so the title, icon and bounds steps run
        // only after a successful start; the title step needs the dataExchange that initialize
        // sets.
        this.initialize();
        logger.debug("viewer instance:" + ViewerContext.current());
        updateWindowTitle();
        loadWindowIcons();
        restoreWindowBounds();
        setVisible(true);
        addWindowStateListener();
    }

    /**
     * Collapses bursts of events into one save: each move or resize cancels the pending task and
     * schedules a new one. A drag that fires many events therefore saves once, 5 seconds after the
     * last event.
     */
    private void addWindowStateListener() {
        addComponentListener(new ComponentAdapter() {
            TimerTask saveTask = null;

            @Override
            public void componentResized(ComponentEvent e) {
                scheduleSave();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                scheduleSave();
            }

            void scheduleSave() {
                if (saveTask != null) {
                    saveTask.cancel();
                }
                saveTask = new TimerTask() {
                    @Override
                    public void run() {
                        saveWindowState();
                    }
                };
                // The delay is 5 * 1000 = 5000 ms; the task runs on the timer's background thread,
                // not on the event thread.
                saveTimer.schedule(saveTask, 5 * 1000);
            }
        });
    }

    /**
     * The maximized flag is true only when the extended state equals MAXIMIZED_BOTH exactly, so
     * MAXIMIZED_BOTH combined with ICONIFIED is saved as not maximized.
     */
    private void saveWindowState() {
        Point location = getLocation();
        Dimension size = getSize();
        boolean maximized = getExtendedState() == MAXIMIZED_BOTH;
        WindowState state = new WindowState();
        state.setWidth(size.width);
        state.setHeight(size.height);
        state.setX(location.x);
        state.setY(location.y);
        state.setMaximized(maximized);
        WindowStateStore.instance().save(state);
    }

    /**
     * A ConfigParameterException shows its own reason. Any other exception is wrapped as
     * UNKOWNN_ERROR, which falls to the internal-error text. Both paths exit with status 0 after
     * the dialog closes.
     */
    public void initialize() {
        try {
            if (configUrlInfo == null) {
                startWithoutConfig();
            } else {
                startWithConfig();
            }
        } catch (ConfigParameterException e) {
            logger.error("Error while initializing the viewer");
            showStartupError(e);
            System.exit(0);
        } catch (Exception e) {
            logger.error("Error while initializing the viewer", e);
            showStartupError(new ConfigParameterException(ConfigParameterException.ErrorType.UNKOWNN_ERROR));
            System.exit(0);
        }
    }

    /**
     * The map holds only "title" mapped to "Viewer", so every other parameter name yields null.
     */
    private void startWithoutConfig() throws LifecycleException {
        final Map<String, String> params = new TreeMap<String, String>();
        params.put("title", "Viewer");
        // This path passes true to the factory; the configured path passes false.
        lifecycleManager = LifecycleManagerFactory.create(true);
        this.dataExchange = lifecycleManager.getDataExchange();
        dataExchange.setParameterProvider(new DataExchange.ParameterProvider() {
            @Override
            public String get(String name) {
                return params.get(name);
            }
        });
        lifecycleManager.start();
    }

    /**
     * The configuration is loaded, written back into configUrlInfo and checked before the
     * parameter provider and ConfigurationHolder are set. The lifecycle starts only after the
     * token and version checks have run.
     */
    private void startWithConfig() throws LifecycleException, IOException,
            com.quatetix.mscope.common.security.SecurityException, ConfigParameterException {
        lifecycleManager = LifecycleManagerFactory.create(false);
        this.dataExchange = lifecycleManager.getDataExchange();
        Bootstrap.init();

        new ConfigLoader(configUrlInfo).load();

        final StandaloneConfiguration config = new StandaloneConfiguration(configUrlInfo.getUrl(), configUrlInfo.getId());
        config.load();

        // update Config with what is actually configured.
        configUrlInfo.setConfiguration(config);

        com.quatetix.mscope.common.standalone.StartupValidator startupCheck = new StartupCheck(config, getApplicationVersion());
        // An invalid token shows a warning and ends the JVM with status 0, so nothing after this
        // check runs.
        if (!startupCheck.isTokenValid()) {
            JOptionPane.showMessageDialog(this
                    , bundle.getString("viewer.standalone.dialog.token.expired")
                    , bundle.getString("viewer.standalone.dialog.error.start.title")
                    , JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
        if (startupCheck.isNewVersionAvailable()) {
            // The prompt only offers the update; startup continues after it returns.
            promptNewVersion();
        }

        dataExchange.setParameterProvider(new DataExchange.ParameterProvider() {
            @Override
            public String get(String name) {
                return config.getParameter(name);
            }
        });

        ConfigurationHolder.getInstance().setConfiguration(config);

        lifecycleManager.start();
    }

    /**
     * The message is wrapped in html so that the dialog renders the br breaks. UNAUTHORIZED_ACCESS
     * and UNABLE_TO_READ_CONFIG share the read-config text, and any unlisted type gets the
     * internal-error text.
     */
    private void showStartupError(ConfigParameterException cpe) {
        StringBuilder errorMsgBuilder = new StringBuilder();
        errorMsgBuilder.append("<html>");
        switch (cpe.getErrorType()) {
            case NO_REFERENCE:
                errorMsgBuilder.append(bundle.getString("viewer.standalone.dialog.error.start.noRef"));
                break;
            case NO_LICENSE_LEFT:
                errorMsgBuilder.append(bundle.getString("viewer.standalone.dialog.error.start.noLicense"));
                break;
            case UNAUTHORIZED_ACCESS:
            case UNABLE_TO_READ_CONFIG:
                errorMsgBuilder.append(bundle.getString("viewer.standalone.dialog.error.readconfig"));
                break;
            default:
                errorMsgBuilder.append(bundle.getString("viewer.standalone.dialog.error.internalError"));
                break;
        }
        // Logged before the contact line is appended, so the log holds only the opening html tag
        // and the reason.
        logger.error(errorMsgBuilder);
        errorMsgBuilder.append("<br>").append("<br>").append(bundle.getString("viewer.standalone.dialog.error.contactAdmin"));
        errorMsgBuilder.append("</html>");
        JOptionPane.showMessageDialog(this, errorMsgBuilder, bundle.getString("viewer.standalone.dialog.error.start.title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Hook method for subclasses, called in the constructor before the viewer is initialized.
     */
    public void afterConstruction() {
    }

    @Override
    public void shutdown() {
        try {
            // Saved first, while the window still has its bounds; this also covers a save still
            // pending on the timer, which the finally block cancels.
            saveWindowState();
            // Stop comes before close. A failure in either is caught as Throwable, so the window
            // teardown below still runs.
            lifecycleManager.stop();
            lifecycleManager.close();
            dataExchange.setParameterProvider(null);
            logger.debug("Standalone viewer is shutting down.");
        } catch (Throwable e) {
            logger.error("Error while shutting down lifecycle manager", e);
        } finally {
            // The save timer is stopped, fields are cleared and the context released even when
            // stopping or closing throws.
            saveTimer.cancel();
            dataExchange = null;
            lifecycleManager = null;
            ViewerContext.current().release();
        }

        //close the window.
        try {
            // Clears the parent container, resets the repaint manager for the current thread group
            // and empties this window before disposing it; any exception here is only logged.
            if (getParent() != null) {
                getParent().removeAll();
            }
            this.setLayout(null);
            RepaintManager.setCurrentManager(null);
            this.removeAll();
            this.dispose();

        } catch (Exception e) {
            logger.error("Error while closing window.", e);
        }
    }

    @Override
    public Container getComponentInstance() {
        // Returns the card-layout panel, not the window itself, so viewer content is added inside
        // it.
        return this.mainContentPanel;
    }

    @Override
    public JComponent getViewerRootPane() {
        return getRootPane();
    }

    /**
     * Returns the title to be displayed in viewer main window.  If the return value is non null and length greater than zero
     * it is appended to the default title.
     */
    private String getConfiguredTitle() {
        // Dereferences dataExchange, so this works only between initialize and shutdown.
        return dataExchange.getParameters().get("title");
    }

    private void promptNewVersion() {
        // Closing the dialog without choosing returns CLOSED_OPTION, which is passed on together
        // with YES or NO.
        int dialogResult = JOptionPane.showConfirmDialog(this, bundle.getString("viewer.standalone.dialog.new.version")
                , bundle.getString("viewer.standalone.dialog.new.version.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        handleNewVersionAnswer(dialogResult, configUrlInfo.getUpdateUrl());
    }

    /**
     * The stored size and location are applied as saved. The maximized bit is ORed into the
     * current extended state, so other state bits are kept.
     */
    private void restoreWindowBounds() {
        StoredValue<WindowState> storedState = WindowStateStore.instance().load();
        if (storedState.isPresent()) {
            WindowState state = storedState.get();
            setSize(state.getWidth(), state.getHeight());
            setLocation(state.getX(), state.getY());
            if (state.isMaximized()) {
                setExtendedState(MAXIMIZED_BOTH | getExtendedState());
            }
        } else {
            applyDefaultBounds();
        }
    }

    /**
     * Without any screen device the size and location are left unchanged.
     */
    private void applyDefaultBounds() {
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        if (screenDevices.length == 0) {
            return;
        }
        GraphicsDevice screen = screenDevices[0];
        // Integer division runs first. For a 1920x1080 display this gives 1920/3*2 = 1280 and
        // 1080/3*2 = 720, and the window is then placed at (1920-1280)/2 = 320 and (1080-720)/2 =
        // 180, centred on the screen.
        int windowWidth = screen.getDisplayMode().getWidth() / 3 * 2;
        int windowHeight = screen.getDisplayMode().getHeight() / 3 * 2;
        setSize(windowWidth, windowHeight);
        int locationX = (screen.getDisplayMode().getWidth() - windowWidth) / 2;
        int locationY = (screen.getDisplayMode().getHeight() - windowHeight) / 2;
        setLocation(locationX, locationY);
    }

    private void updateWindowTitle() {
        String configuredTitle = getConfiguredTitle();
        StringBuilder titleBuilder = new StringBuilder(Messages.get("viewer.window.title"));
        // A configured title such as "Ward A" produces the base title followed by " - Ward A"; an
        // empty or absent one leaves the base title alone.
        boolean hasConfiguredTitle = !TextChecks.isEmpty(configuredTitle);
        if (hasConfiguredTitle) {
            titleBuilder.append(" - ");
            titleBuilder.append(configuredTitle);
        }
        setTitle(titleBuilder.toString());
    }

    private void loadWindowIcons() {
        // Each key is looked up in the bundle to get a resource name, which MediaResources turns
        // into a URL; a key missing from the bundle throws here, outside the try.
        String[] iconKeys = {"config.logo.icon.32x32", "config.logo.icon.8x8", "config.logo.icon.10x10", "config.logo.icon.14x14", "config.logo.icon.16x16", "config.logo.icon.20x20", "config.logo.icon.22x22", "config.logo.icon.24x24", "config.logo.icon.40x40", "config.logo.icon.48x48", "config.logo.icon.64x64", "config.logo.icon.96x96", "config.logo.icon.128x128", "config.logo.icon.256x256"};
        List<Image> icons = new ArrayList<Image>();
        for (String iconKey : iconKeys) {
            URL sourceIconUrl = MediaResources.getUrl(bundle.getString(iconKey));
            Image logoIcon = new ImageIcon(sourceIconUrl).getImage();
            icons.add(logoIcon);
        }
        // 32x32 is listed first, so it is the single icon used when setting the full list fails.
        try {
            this.setIconImages(icons);
        } catch (Exception e) {
            this.setIconImage(icons.get(0));
        }
    }


}
