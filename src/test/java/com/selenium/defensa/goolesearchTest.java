package com.selenium.defensa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

	/** Runs in stubs/, with the Jenkins stand-in on a temporary copy of stubs/jenkins. */
	class goolesearchTest {
		private static Path home;
		private static Process jenkins;

		@BeforeAll
		static void iniciarJenkins() throws Exception {
			home = Files.createTempDirectory("jenkins");
			Files.createDirectories(home.resolve("jobs/maven_prueba"));
			// The source path is relative, so the tests must run with stubs/ as the working
			// directory; this copied maven_prueba job is the one new jobs are copied from.
			Files.copy(Path.of("jenkins/jobs/maven_prueba/config.xml"), home.resolve("jobs/maven_prueba/config.xml"));
			jenkins = new ProcessBuilder("java", "jenkins/JenkinsStandIn.java", home.toString(), "usuario_ejemplo", "PASSWORD_PLACEHOLDER").inheritIO().start();
			while (true) {
				try (Socket s = new Socket("localhost", 8080)) {
					return;
				} catch (java.io.IOException e) {
					Thread.sleep(200);
				}
			}
		}

		@AfterAll
		static void pararJenkins() {
			jenkins.destroy();
		}

		private static Properties tarea(String nombre) throws Exception {
			Properties tarea = new Properties();
			try (InputStream in = Files.newInputStream(home.resolve("jobs/" + nombre + "/config.xml"))) {
				tarea.loadFromXML(in);
			}
			return tarea;
		}

		@Test
		void mainCreaLaTareaConDescripcionYUrlEnChrome() throws Exception {
			goolesearch.main(new String[] {"demo_chrome", "una desc", "https://git.example/chrome.git"});
			Properties tarea = tarea("demo_chrome");
			// The copied template's description comes first, so the expected value is it with the
			// given text appended, for example "Proyecto Maven de prueba" followed by "una desc".
			assertEquals("Proyecto Maven de prueba" + "una desc", tarea.getProperty("description"));
			assertEquals("https://git.example/chrome.git", tarea.getProperty("remote"));
		}

		@Test
		void llamadasEdgeCreanLaTareaConDescripcionYUrl() throws Exception {
			goolesearch web = goolesearch.getInstance();
			web.inicio();
			web.accesoUsuario();
			web.crearTarea("demo_edge", "otra desc", "https://git.example/edge.git");
			goolesearch.getInstanceEdge().quit();
			Properties tarea = tarea("demo_edge");
			assertEquals("Proyecto Maven de prueba" + "otra desc", tarea.getProperty("description"));
			assertEquals("https://git.example/edge.git", tarea.getProperty("remote"));
		}
	}
