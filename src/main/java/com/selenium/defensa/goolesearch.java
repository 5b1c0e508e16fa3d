/*
 * Drives a browser through Selenium WebDriver to log into a web application at localhost:8080 and
 * create an item copied from one named maven_prueba, then set its description and repository URL.
 * There are two parallel paths: an Edge path (inicio, accesoUsuario, crearTarea) sharing the
 * static driver field, and a Chrome path (inicioChrome, accesoUsuarioChrome, crearTareaChrome)
 * sharing driverChrome. Each path's setup method must run first, because it sets the driver
 * executable property, builds the cached browser and opens the login page that the later steps
 * search. main runs only the Chrome path.
 */
package com.selenium.defensa;

import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.interactions.Actions;

	/**
	 * Every instance works on the static drivers, so all callers share the same browser sessions.
	 */
	public class goolesearch {
		/**
		 * Set by inicioChrome to the same object as chromeObject.
		 */
		private static WebDriver driverChrome;
		/**
		 * Set by inicio to the same object as edgeObject; accesoUsuario and crearTarea throw
		 * NullPointerException if inicio has not run.
		 */
		private static EdgeDriver driver;
		private static goolesearch instance;
		private static EdgeDriver edgeObject;
		private static ChromeDriver chromeObject;

		private goolesearch() {}

		/**
		 * The first call builds the only instance, and every later call returns that same
		 * instance.
		 */
		public static goolesearch getInstance() {
			System.out.println("*** getInstance ****");
			if (instance == null) {
				System.out.println("*** getInstance dentro de null****");
				instance = new goolesearch();
			}
			System.out.println("*** getInstance return****" + instance);
			return instance;
		}

		/**
		 * The first call builds a headless Edge with sandboxing disabled and remote debugging on
		 * port 9222, and later calls return the cached browser, so these options apply only to
		 * that first build.
		 */
		public static EdgeDriver getInstanceEdge() {
			System.out.println("*** getInstanceEdge ****");
			if (edgeObject == null) {
				System.out.println("*** getInstance dentro de null****");
				EdgeOptions options = new EdgeOptions();
				options.addArguments("--remote-debugging-port=9222");
				options.addArguments("--headless");
				options.addArguments("--no-sandbox");
				options.addArguments("--disable-setuid-sandbox");
				options.addArguments("--disable-dev-shm-usage");
				options.addArguments("--disable-extensions");

				edgeObject = new EdgeDriver(options);
			}
			System.out.println("*** getInstance return****" + edgeObject);
			return edgeObject;
		}

		/**
		 * Uses the same caching as getInstanceEdge, but with default ChromeDriver options.
		 */
		public static WebDriver getInstanceChrome() {
			System.out.println("*** getInstanceChrome ****");
			if (chromeObject == null) {
				System.out.println("*** getInstance dentro de null****");
				chromeObject = new ChromeDriver();
			}
			System.out.println("*** getInstance return****" + chromeObject);
			return chromeObject;
		}

	public void getConnection() {
	        System.out.println("You are now connected to the aplicacion selenium.");
		}

	    public void inicio() {

		     	System.out.println("Porpertyes");
				// This must be set before getInstanceEdge builds the driver, which reads the
				// executable path at construction; the path is relative to the working directory.
				System.setProperty("webdriver.edge.driver", "./edgedriver/msedgedriver.exe");

			   	System.out.println("*** crear objeto ****");
				driver = this.getInstanceEdge();
			   	System.out.println("*** objeto creado ****");

				System.out.println("*** destino URL ****");
			    // %2F is the URL-encoded "/" passed as the from parameter.
			    driver.get("http://localhost:8080/login?from=%2F");
				
				Capabilities c = driver.getCapabilities(); 
				System.out.println("Browser: " + c.getBrowserName()); 
	    }

		public void inicioChrome() {
		
			System.out.println("Porpertyes de chrome");
			System.setProperty("webdriver.chrome.driver","./chromedriver/chromedriver.exe");
			  
			System.out.println("*** crear objeto ****");
			driverChrome = this.getInstanceChrome();
			System.out.println("*** objeto creado ****");
		
			driverChrome.manage().window().maximize();		
				
			System.out.println("*** destino URL ****");
		    driverChrome.get("http://localhost:8080/login?from=%2F");
		
		}

		
		/**
		 * Requires inicioChrome first, because it searches the login page that call opened.
		 * submit() sends the form that encloses the button.
		 */
		public void accesoUsuarioChrome() {
		
			System.out.println("*** accesoUsuario ****");
			WebElement myUsuario = driverChrome.findElement(By.name("j_username")); 
			System.out.println("*** encontrado usuario ****");
			myUsuario.sendKeys("usuario_ejemplo");
			System.out.println("*** dentro usuario ****");
		
			WebElement myPass = driverChrome.findElement(By.name("j_password"));
			System.out.println("*** encontrado password ****");
			myPass.sendKeys("PASSWORD_PLACEHOLDER");
			System.out.println("*** dentro password ****");
		
		    WebElement myButton = driverChrome.findElement(By.name("Submit")); 
		    System.out.println("*** encontrado button ****");
		    myButton.submit();
	    }
	    
	    /**
	     * Here the user field is found by id, and the button is clicked rather than submitted.
	     */
	    public void accesoUsuario() {
			
	        System.out.println("*** accesoUsuario ****");
			WebElement myUsuario = driver.findElement(By.id("j_username"));
		    myUsuario.sendKeys("usuario_ejemplo");
		
		    WebElement myPass = driver.findElement(By.name("j_password"));
		    myPass.sendKeys("PASSWORD_PLACEHOLDER");
		
		    driver.findElement(By.name("Submit")).click();
		}
	
	    /**
	     * Fills the New Item form in Edge: it opens the form from the tasks panel link, names the
	     * item, picks the second nested-projects entry, copies from maven_prueba and confirms,
	     * then sets the description and URL and clicks yui-gen17. Any missing element throws
	     * NoSuchElementException.
	     */
	    public void crearTarea(String proyectName, String descripcion, String urlGit) {
	        System.out.println("*** crearTarea ****");
			driver.findElement(By.xpath("//*[@id=\"tasks\"]/div[1]/span/a")).click();
	        driver.findElement(By.xpath("//*[@id=\"name\"]")).sendKeys(proyectName);
	        driver.findElement(By.xpath("//*[@id=\"j-add-item-type-nested-projects\"]/ul/li[2]")).click();
	        driver.findElement(By.xpath("//*[@id=\"from\"]")).sendKeys("maven_prueba");
	        driver.findElement(By.xpath("//*[@id=\"ok-button\"]")).click();
	        driver.findElement(By.name("_.description")).sendKeys(descripcion);
	        driver.findElement(By.name("_.remote")).sendKeys(urlGit);
	        driver.findElement(By.id("yui-gen17-button")).click();
	    }
	

	    /**
	     * Reaches the New Item page through its href and picks the list entry with mouse actions
	     * separated by one-second pauses. The final button id here is yui-gen14.
	     */
	    public void crearTareaChrome(String proyectName, String descripcion, String urlGit) {
	System.out.println("*** crearTarea **** "+proyectName+" "+descripcion+" "+urlGit);
			System.out.println("*** creando la tarea ****");
			driverChrome.findElement(By.xpath("//a[@href='/view/all/newJob']")).click();
			System.out.println("*** encontrado opcion tarea y pulso click ****");
	
	System.out.println("*** creada tarea ****");
	driverChrome.findElement(By.xpath("//*[@id=\"name\"]")).sendKeys(proyectName);
	System.out.println("*** poner nombre a la creada tarea ****");
	
	System.out.println("*** seleccionar multibranch tarea ****");
	// The menu, its list and the entry are all found first, so the actions below can move over
	// them in turn.
	WebElement multi_branch_menu = driverChrome.findElement(By.xpath("//*[@id=\"j-add-item-type-nested-projects\"]"));	
	WebElement multi_branch_ul = driverChrome.findElement(By.xpath("//*[@id=\"j-add-item-type-nested-projects\"]/ul"));
	WebElement multi_branch = driverChrome.findElement(By.xpath("//*[@id=\"j-add-item-type-nested-projects\"]/ul/li[2]"));      // Multibranch
	// An interrupt during a pause prints the trace and skips the rest of this block. The catch
	// then finishes the New Item form.
	try {
		Actions action = new Actions(driverChrome); 
		 System.out.println("*** mov 1 ****");
		 action.moveToElement(multi_branch_menu).clickAndHold().build().perform();
		 System.out.println("*** FIN mov 1 ****");
		 Thread.sleep(1000);

		 System.out.println("*** mov 2 ****");
	 	 action.moveToElement(multi_branch_ul).clickAndHold().build().perform();
	  	 Thread.sleep(1000);
	  	 System.out.println("*** FIN mov 2 ****");
	  	 
	  	 System.out.println("*** mov 3 ****");
	  	 action.moveToElement(multi_branch).click().build().perform() ;
	  	System.out.println("----> "+multi_branch.isSelected());
		 System.out.println("*** FIN mov 3 ****");

		 System.out.println("*** YA YA  multibranch tarea ****");
		 driverChrome.findElement(By.xpath("//*[@id=\"from\"]")).sendKeys("maven_prueba");
		 Thread.sleep(1000);
		 // The pause after submitting gives the configuration page time to load before its fields
		 // are searched.
		 driverChrome.findElement(By.xpath("//*[@id=\"ok-button\"]")).submit();
		 Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();

	System.out.println("*** YA YA  multibranch tarea ****");
	driverChrome.findElement(By.xpath("//*[@id=\"from\"]")).sendKeys("maven_prueba");
	driverChrome.findElement(By.xpath("//*[@id=\"ok-button\"]")).submit();
		}

	// Runs after either branch above, on the new item's configuration page.
	driverChrome.findElement(By.name("_.description")).sendKeys(descripcion);
	driverChrome.findElement(By.name("_.remote")).sendKeys(urlGit);
	driverChrome.findElement(By.id("yui-gen14-button")).submit();
	}

	public static void main (String[] args) throws InterruptedException {

			goolesearch web = goolesearch.getInstance();
			web.getConnection();
		    
			try {
		 	web.inicioChrome();
		    web.accesoUsuarioChrome();
		    // Fewer than three arguments throw ArrayIndexOutOfBoundsException here, after login
		    // has already completed.
		    web.crearTareaChrome(args[0],args[1],args[2]);
			} finally {
		    // Ends the browser session, also when an earlier step throws.
		    if (driverChrome != null) driverChrome.quit();
			}
		    
	}
}
