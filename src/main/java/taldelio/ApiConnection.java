/*
 * Wraps every call to the packing server's JSON API and copies each successful reply into the
 * shared Core state. Each public method builds a URL from Core.httpRoot and the current line,
 * station or ride, and adds the logged-in user's spree_api_key as a token. For GET this goes into
 * a query string; for POST and PUT it goes into a JSON body. It passes these to http, parses the
 * reply with Gson and returns true only when the reply parsed, carries no errors and holds the
 * expected data. login must succeed first, because every other call reads
 * current_user.spree_api_key.
 */
package taldelio;

import com.google.gson.Gson;

import taldelio.model.LineItem;
import taldelio.responses.BoxResponse;
import taldelio.responses.DemandsResponse;
import taldelio.responses.LineItemResponse;
import taldelio.responses.LoginResponse;
import taldelio.responses.PackingLineResponse;
import taldelio.responses.PackingLinesResponse;
import taldelio.responses.RideResponse;
import taldelio.responses.RidesResponse;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class ApiConnection {



	/**
	 * Sends one request with Basic authorization built from a fixed credential pair. mode "post"
	 * or "put" sends body as a JSON entity; any other mode makes a GET with body appended to the
	 * URL, so callers pass a ready query string like "?token=...". The reply body is read as UTF-8
	 * before try-with-resources closes the client. On an IOException the message is printed and
	 * null is returned, which Gson's fromJson turns into a null response that every caller's null
	 * check rejects.
	 */
	private static String http(String url,String body,String mode){
		System.out.println(url);

		String authStr = "API_USER:API_PASSWORD";
		String encoding = Base64.getEncoder().encodeToString(authStr.getBytes());

		try(CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {

			HttpResponse result ;

			if(mode == "post"){

				HttpPost request = new HttpPost(url);
				StringEntity params =new StringEntity(body);
				request.addHeader("Authorization", "Basic " + encoding);
				request.addHeader("content-type", "application/json");
				request.setEntity(params);
				result = httpClient.execute(request);
			}else if(mode == "put"){

				HttpPut request = new HttpPut(url);
				StringEntity params =new StringEntity(body);
				request.addHeader("Authorization", "Basic " + encoding);
				request.addHeader("content-type", "application/json");
				request.setEntity(params);
				result = httpClient.execute(request);
			}
			else{

				HttpGet request = new HttpGet(url+body);
				System.out.println(url);
				request.addHeader("Authorization", "Basic " + encoding);

				request.addHeader("content-type", "application/json");
				result = httpClient.execute(request);
			}




			return EntityUtils.toString(result.getEntity(), "UTF-8");

		} catch (IOException ex) {

			System.out.println(ex.getMessage());
		}

		return null;
	}



	public static Boolean login(String email, String password) {

		String url       = Core.getInstance().httpRoot+"/api/users/login";
		// Both values go through Gson's toJson, so quotes or backslashes in them are escaped and
		// the JSON stays valid.
		String body = "{\"email\":"+new Gson().toJson(email)+", \"password\":"+new Gson().toJson(password)+"}";

		String json = http(url,body,"post");

		Gson gson = new Gson();
		LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);

		if(loginResponse != null){
			// A reply without errors still fails if the key is empty, since later calls could not
			// authenticate with it.
			if(loginResponse.errors == null && !loginResponse.user.spree_api_key.isEmpty()){
				Core.getInstance().current_user = loginResponse.user;
				return true;
			}
		}

		return false;

	}

	public static Boolean getPackingLines() {

		String url       = Core.getInstance().httpRoot+"/api/packing_lines";
		String body = "?token="+Core.getInstance().current_user.spree_api_key;

		String json = http(url,body,"get");

		System.out.println(json);

		Gson gson = new Gson();
		PackingLinesResponse packingLinesResponse = gson.fromJson(json, PackingLinesResponse.class);

		// An empty list counts as failure and leaves the previously stored packing_lines
		// untouched.
		if(packingLinesResponse != null && packingLinesResponse.errors == null  && packingLinesResponse.packing_lines.length > 0){
			Core.getInstance().packing_lines = packingLinesResponse.packing_lines;
			return true;
		}else{
			return false;
		}
	}


	public static Boolean getRidesToPack() {

		String url       = Core.getInstance().httpRoot+"/api/rides";
		String body = "?token="+Core.getInstance().current_user.spree_api_key;

		String json = http(url,body,"get");

		Gson gson = new Gson();
		RidesResponse ridesResponse = gson.fromJson(json, RidesResponse.class);

		// As with packing lines, zero rides returns false and keeps the old Core.rides array.
		if(ridesResponse != null && ridesResponse.errors == null  && ridesResponse.rides.length > 0){
			Core.getInstance().rides = ridesResponse.rides;
			return true;
		}else{
			return false;
		}
	}



	/**
	 * Requires current_packing_line to be set.
	 */
	public static Boolean attachRides(List<String> ride_ids) {

		String url       = Core.getInstance().httpRoot+"/api/packing_lines/"+Core.getInstance().current_packing_line.id+"/attach_rides";
		// ride_ids is inserted via List.toString, so ["12","15"] becomes [12, 15]: the ids go in
		// unquoted and are sent as bare JSON values.
		String body = "{\"token\":\""+Core.getInstance().current_user.spree_api_key+"\", \"ride_ids\":"+ride_ids+"}";

		String json = http(url,body,"post");

		System.out.println(json);


		Gson gson = new Gson();
		PackingLineResponse packingLineResponse = gson.fromJson(json, PackingLineResponse.class);

		if(packingLineResponse != null && packingLineResponse.errors == null && 	packingLineResponse.packing_line != null){
			// The whole packing line is replaced by the server's version, not only its rides.
			Core.getInstance().current_packing_line = packingLineResponse.packing_line;
			Core.getInstance().current_packing_line.rides = packingLineResponse.packing_line.rides;
			return true;
		}else{
			return false;
		}


	}


	/**
	 * Same request shape as attachRides, but on success only the rides of the current packing line
	 * change and its other fields are kept.
	 */
	public static Boolean dettachRides(List<String> ride_ids) {

		String url       = Core.getInstance().httpRoot+"/api/packing_lines/"+Core.getInstance().current_packing_line.id+"/detach_rides";
		String body = "{\"token\":\""+Core.getInstance().current_user.spree_api_key+"\", \"ride_ids\":"+ride_ids+"}";

		String json = http(url,body,"post");

		System.out.println(json);


		Gson gson = new Gson();
		PackingLineResponse packingLineResponse = gson.fromJson(json, PackingLineResponse.class);

		if(packingLineResponse != null && packingLineResponse.errors == null && packingLineResponse.packing_line != null){
			Core.getInstance().current_packing_line.rides = packingLineResponse.packing_line.rides;
			return true;
		}else{
			return false;
		}


	}

	/**
	 * Fetches the demand of the whole station across all attached rides; both current_packing_line
	 * and current_packing_station must be set.
	 */
	public static Boolean getFullStationDemand() {

		String url       = Core.getInstance().httpRoot+"/api/packing_lines/"+Core.getInstance().current_packing_line.id+"/packing_stations/"+Core.getInstance().current_packing_station.id+"/demand";
		String body = "?token="+Core.getInstance().current_user.spree_api_key;

		String json = http(url,body,"get");

		System.out.println(json);

		Gson gson = new Gson();
		DemandsResponse demandsResponse = gson.fromJson(json, DemandsResponse.class);

		if(demandsResponse != null && demandsResponse.errors == null  && demandsResponse.demands.length > 0){
			Core.getInstance().current_packing_station_demands = demandsResponse.demands;
			return true;
		}else{
			return false;
		}
	}


	public static Boolean getRide() {

		String url       = Core.getInstance().httpRoot+"/api/rides/"+Core.getInstance().current_ride.id;
		// The station id is sent along with the token, and on success the whole current_ride
		// object is replaced by the server's version.
		String body = "?token="+Core.getInstance().current_user.spree_api_key+"&packing_station_id="+Core.getInstance().current_packing_station.id;

		String json = http(url,body,"get");

		System.out.println(json);

		Gson gson = new Gson();
		RideResponse rideResponse = gson.fromJson(json, RideResponse.class);

		if(rideResponse != null && rideResponse.errors == null  && rideResponse.ride != null){
			Core.getInstance().current_ride = rideResponse.ride;
			return true;
		}else{
			return false;
		}
	}



	/**
	 * Uses the same endpoint as getFullStationDemand, narrowed by ride_id. Because getRide
	 * replaces the current_ride object, demands stored here stay only until the next getRide call.
	 */
	public static Boolean getCurrentRideDemand() {

		String url       = Core.getInstance().httpRoot+"/api/packing_lines/"+Core.getInstance().current_packing_line.id+"/packing_stations/"+Core.getInstance().current_packing_station.id+"/demand";
		String body = "?token="+Core.getInstance().current_user.spree_api_key+"&ride_id="+Core.getInstance().current_ride.id;

		String json = http(url,body,"get");
		System.out.println(url);

		Gson gson = new Gson();
		DemandsResponse demandsResponse = gson.fromJson(json, DemandsResponse.class);

		if(demandsResponse != null && demandsResponse.errors == null  && demandsResponse.demands.length > 0){
			Core.getInstance().current_ride.demands = demandsResponse.demands;
			return true;
		}else{
			return false;
		}
	}


	public static Boolean attachBoxToDelivery(String boxBarcode,String delivery_id) {

		String url       = Core.getInstance().httpRoot+"/api/boxes/0"+boxBarcode;
		// delivery_id and the line, station and ride ids are concatenated without quotes, so they
		// reach the server as bare JSON values.
		String body = "{\"token\":\""+Core.getInstance().current_user.spree_api_key+"\", \"delivery_id\":"+delivery_id+", \"packing_line_id\":"+Core.getInstance().current_packing_line.id+", \"packing_station_id\":"+Core.getInstance().current_packing_station.id+", \"ride_id\":"+Core.getInstance().current_ride.id+"}";

		String json = http(url,body,"put");

		System.out.println(json);


		Gson gson = new Gson();
		BoxResponse boxResponse = gson.fromJson(json, BoxResponse.class);

		if(boxResponse != null && boxResponse.errors == null && boxResponse.delivery != null){
			Core.getInstance().current_delivery = boxResponse.delivery;
			Core.getInstance().current_box_id = boxResponse.box.id;

			// The returned delivery replaces the entry whose id matches, ignoring case, so the
			// ride's delivery list matches current_delivery.
			for (int i =0;i<Core.getInstance().current_ride.deliveries.length;i++){
				if(boxResponse.delivery.id.equalsIgnoreCase(Core.getInstance().current_ride.deliveries[i].id)){
					Core.getInstance().current_ride.deliveries[i] = boxResponse.delivery;
				}
			}

			return true;
		}else{
			return false;
		}

	}

	/**
	 * Sends the same body as attachBoxToDelivery to the box's release endpoint, and updates
	 * current_delivery, current_box_id and the matching ride delivery the same way.
	 */
	public static Boolean releaseBox(String boxBarcode,String delivery_id) {

		String url       = Core.getInstance().httpRoot+"/api/boxes/"+boxBarcode +"/release";
		String body = "{\"token\":\""+Core.getInstance().current_user.spree_api_key+"\", \"delivery_id\":"+delivery_id+", \"packing_line_id\":"+Core.getInstance().current_packing_line.id+", \"packing_station_id\":"+Core.getInstance().current_packing_station.id+", \"ride_id\":"+Core.getInstance().current_ride.id+"}";

		String json = http(url,body,"put");

		System.out.println(json);


		Gson gson = new Gson();
		BoxResponse boxResponse = gson.fromJson(json, BoxResponse.class);

		if(boxResponse != null && boxResponse.errors == null && boxResponse.delivery != null){
			Core.getInstance().current_delivery = boxResponse.delivery;
			Core.getInstance().current_box_id = boxResponse.box.id;

			for (int i =0;i<Core.getInstance().current_ride.deliveries.length;i++){
				if(boxResponse.delivery.id.equalsIgnoreCase(Core.getInstance().current_ride.deliveries[i].id)){
					Core.getInstance().current_ride.deliveries[i] = boxResponse.delivery;
				}
			}

			return true;
		}else{
			return false;
		}

	}


	/**
	 * Reports one packed or skipped item: weight as a float in grams (250f prints as 250.0),
	 * packing time, and skip_item as a bare true/false.
	 */
	public static Boolean updateLineItem(LineItem item,float item_weight_in_gramms, long time_to_pack,boolean skip_item){

		String url       = Core.getInstance().httpRoot+"/api/line_items/"+item.id ;
		// sku is inserted without quotes, like the ids.
		String body = "{\"token\":\""+Core.getInstance().current_user.spree_api_key+"\", \"time_to_pack\":"+time_to_pack+", \"weight_in_gramms\":"+item_weight_in_gramms+", \"packing_station_id\":"+Core.getInstance().current_packing_station.id+", \"skip_item\":"+skip_item+", \"sku\":"+item.sku+"}";

		String json = http(url,body,"put");

		System.out.println(json);


		Gson gson = new Gson();
		LineItemResponse lineItemResponse = gson.fromJson(json, LineItemResponse.class);

		// Success requires the updated delivery in the reply; that delivery becomes current and
		// replaces its match in the current ride.
		if(lineItemResponse != null && lineItemResponse.errors == null && lineItemResponse.delivery != null){
			Core.getInstance().current_delivery = lineItemResponse.delivery;

			for (int i =0;i<Core.getInstance().current_ride.deliveries.length;i++){
				if(lineItemResponse.delivery.id.equalsIgnoreCase(Core.getInstance().current_ride.deliveries[i].id)){
					Core.getInstance().current_ride.deliveries[i] = lineItemResponse.delivery;
				}
			}

			return true;
		}else{
			return false;
		}

	}

}
