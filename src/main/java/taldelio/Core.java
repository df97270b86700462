/*
 * Holds process-wide state through one lazily created instance that ApiConnection and the views
 * share. This state covers the logged-in user, the selected line, station, ride, delivery and
 * item, scale readings, tolerance offsets and number formats. The first getInstance call loads the
 * label bundle and makes sure property.dat exists. It also connects the scale reader. The
 * key-value settings live in a static Properties table that stays empty until loadProperties reads
 * the file.
 */
package taldelio;

import taldelio.model.Delivery;
import taldelio.model.Demand;
import taldelio.model.LineItem;
import taldelio.model.PackingLine;
import taldelio.model.PackingStation;
import taldelio.model.Ride;
import taldelio.model.User;
import taldelio.services.BalanceReader;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.ResourceBundle;

public class Core {

    private static Core instance = null;
    public  String version = "Version 0.9.4 - 11.06.2018";
    public  Boolean is_debug = false;
    public  Runnable application;
    public  ResourceBundle labels;
    public  String user_email;
    public  String httpRoot = "http://10.10.10.10";
    public  User current_user;
    public  PackingLine[] packing_lines;
    public  Ride[] rides;
    public  PackingLine current_packing_line;
    public  PackingStation current_packing_station;
    public  Demand[] current_packing_station_demands;
    /**
     * Empty until a box call succeeds in ApiConnection.
     */
    public  String current_box_id = "";
    public  Ride current_ride;
    public  Delivery current_delivery;
    public  LineItem current_item;
    public  float current_weight = 0;
    public  float last_weight;
    public float sortimentWarnOffset = 0.05F;  //5 % Warnbereich
    public float sortimentLimitOffset = 0.15F;  //15 % zulässiger Bereich
    public float orderWarnOffset = 0.05F;  //5 % Warnbereich
    public float orderLimitOffset = 0.15F;  //15 % zulässiger Bereich

    public BalanceReader balanceReader;

    public Dimension appDimension = new Dimension(1200,900);

    static File file;
    public static Properties table;

    /**
     * For example, 1.5 prints as "1.500" by weightFormater, "2" by unitFormater and "1.50" by
     * moneyFormater.
     */
    public DecimalFormat weightFormater = new DecimalFormat("#0.000");
    public DecimalFormat unitFormater = new DecimalFormat("#0");
    public DecimalFormat moneyFormater = new DecimalFormat("#0.00");


    /**
     * The first call also does setup: createNewFile makes property.dat only when it is absent, and
     * the scale reader searches ports and connects. The listener is registered only when the
     * connection exists and initIOStream returns true.
     */
    public static Core getInstance(){

		if(instance == null){
			instance= new Core();
		    instance.labels = ResourceBundle.getBundle("LabelsBundle");

            file = new File("property.dat");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            table= new Properties();

			instance.balanceReader = new BalanceReader();
			instance.balanceReader.searchForPorts();
			instance.balanceReader.connect();

			if(instance.balanceReader.getConnected()){
				if(instance.balanceReader.initIOStream()) {
					instance.balanceReader.initListener();
				}
			}

		}
		return instance;
	}

	private Core(){
	}

	/**
	 * Every change rewrites the whole file at once; a failed write is printed and the value stays
	 * in memory.
	 */
	public void setProperty(String property, String v) {
		table.setProperty(property, v);
		try {
			saveProperties();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getProperty(String property){
		return table.getProperty(property);
	}

	/**
	 * Overwrites property.dat with the full table; file and table are set by the first
	 * getInstance, so that call must come first.
	 */
	static void saveProperties() throws IOException {
		FileOutputStream fr= new FileOutputStream(file); table.store(fr, "Properties");
		fr.close();
		System.out.println("After saving properties:" + table);
	}

	/**
	 * Merges the file's entries into the table, with file values overwriting keys already present.
	 */
	static void loadProperties() throws IOException {
		FileInputStream fi= new FileInputStream(file); table.load(fi);
		fi.close();
		System.out.println("After Loading properties:" + table);

	}



}
