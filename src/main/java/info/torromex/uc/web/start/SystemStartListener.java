package info.torromex.uc.web.start;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the user centre once the root Spring context is complete (it is declared
 * after ContextLoaderListener in web.xml) and stops it when the web application ends.
 */
public class SystemStartListener implements ServletContextListener {
	private final SystemStart systemStart = new SystemStart();

	@Override
	public void contextInitialized(ServletContextEvent event) {
		systemStart.starSystem();
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		systemStart.stopSystem();
	}
}
