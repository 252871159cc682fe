/*
 * Loads JSON text from a file path or from the app's assets and returns either the parsed org.json
 * value or an instance of a caller-given class filled by reflection. getObjectFromJSON reads and
 * parses the file, trying a JSON object first and then an array, and hands the result to the two
 * private makeJson overloads. Those overloads create the class with its no-arg constructor and
 * fill each declared field, directly when the field is public and through a public setter
 * otherwise, recursing into nested objects and lists. getJSONObjectFromFile and
 * getJSONObjectFromAssets do the same read and parse but return the JSONObject or JSONArray
 * itself. No state is kept between calls, and failures are logged through CustomLog and give null,
 * or a partly filled object, instead of an exception.
 */
package com.priveren.letstalk.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {

	/**
	 * Maps the whole file onto c, or with objName set only the object stored under that key of a
	 * top-level object; objName is ignored when the top level is an array. Returns null if the
	 * file is missing, unreadable or unparsable, or if c cannot be instantiated.
	 */
	public static Object getObjectFromJSON(Class<?> c, String path, String fileName,
			String objName)  {
		InputStream inStream = null;
		BufferedReader jsonReader = null; // to read in json objects
		Object obj = null; // catch-all json object
		try {
			File myJsonFile = new File(path, fileName);
			inStream = new FileInputStream(myJsonFile);
			jsonReader = new BufferedReader(new InputStreamReader(inStream));
			StringBuilder jsonStringBuilder = new StringBuilder();

			String line;
			// Lines are joined without separators; JSON strings cannot hold raw line breaks, so
			// only whitespace between tokens is lost.
			while ((line = jsonReader.readLine()) != null) {
				jsonStringBuilder.append(line);
			}

			String jsonData = jsonStringBuilder.toString();
			JSONObject jsonObj = null;
			JSONArray jsonArrayObj = null;

			// Try to make it a json object, if not json array
			try {
				// The object parse is tried first; text that starts with '[' fails here and falls
				// through to the array parse below.
				jsonObj = new JSONObject(jsonData);
			} catch (JSONException e) {
				// we have an array
			}
			if (jsonObj == null) {
				try {
					// A top-level array goes to the JSONArray overload, which fills the list
					// fields of c from the whole array.
					jsonArrayObj = new JSONArray(jsonData);

					// make array
					obj = makeJson(c, jsonArrayObj);
				} catch (JSONException e) {
					CustomLog.eForce("My Mood",
							"Could not load object: failed to create JSON object or array " + path + "/"
									+ fileName, e);

				}
				;
			} else if (objName != null) {
				try {
					// getJSONObject throws when the key is missing or holds a non-object such as
					// an array or a string; that is logged and obj stays null.
					obj = makeJson(c, jsonObj.getJSONObject(objName));
				} catch (JSONException e) {
					CustomLog.eForce("My Mood",
							"Could not load object: failed to create JSON object " + path + "/"
									+ fileName, e);

				}
			} else {
				obj = makeJson(c, jsonObj);
			}
		} catch (FileNotFoundException e) {
			// This clause must come before the IOException clause, because FileNotFoundException
			// is a subclass and would otherwise be unreachable.
			CustomLog.eForce("My Mood",
					"Could not load object: file not found exception " + path
							+ fileName, e);

		} catch (IOException e) {
			CustomLog.eForce("My Mood", 
					"Could not load object: IO exception " + path +  fileName, e);

		} finally {
			// The null checks matter when opening the file failed before either stream existed.
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (jsonReader != null) {
					jsonReader.close();
				}
			} catch (Exception e) {
				CustomLog.eForce("My Mood", 
						"getObjectFromJSON exception while closing streams " + path + fileName, e);

			}
		}
		return obj;
	}


	/**
	 * Private function creates JSON objects by reflection
	 */
	private static Object makeJson(Class<?> c, JSONObject json) {
		// Each field is looked up under its own name; only fields declared in c itself are
		// visited, since getDeclaredFields leaves out inherited ones.
		Object o = null;
		// c needs a no-argument constructor the caller can reach; newInstance also fails for
		// interfaces and abstract classes.
		try {
			// If instantiation fails, null is returned at once.
			o = c.newInstance();
		} catch (InstantiationException e1) {
			CustomLog.eForce("json", "creating instance exception", e1);
			return null;
		} catch (IllegalAccessException e1) {
			CustomLog.eForce("json", "illegal access exception", e1);
			return null;
		}
		Field[] fields = c.getDeclaredFields();
		// Each field has its own try, so a failed field is logged and skipped while the remaining
		// fields are still filled.
		for (Field f : fields) {
			try {
				// opt returns null rather than throwing for an absent key.
				Object tmp = json.opt(f.getName());
				if (tmp == null ) {
					tmp = json.opt("");
				}
				if (tmp != null) {
					// if it is a JSONArray we have to make list of Json Objects
					if (tmp instanceof  JSONArray) {
						// For a List<Item> field the element class is Item, taken from the first
						// type argument; a field without type arguments leaves list null, and that
						// null is what gets assigned.
						Class<?> fieldClass = f.getType();
						List<Object> list = null;
						Type type = f.getGenericType();
						if (type instanceof ParameterizedType) {
							ParameterizedType pt = (ParameterizedType) type;
							fieldClass = (Class<?>) pt.getActualTypeArguments()[0];
							list = new ArrayList<Object>();
							for (int i = 0; i < ((JSONArray) tmp).length(); i++) {
								// Every element must itself be a JSON object; a number or string
								// element throws JSONException, which drops the whole field.
								JSONObject tmpJsobj = ((JSONArray) tmp).getJSONObject(i);

								Object obj = makeJson(fieldClass, tmpJsobj);
								list.add(obj);
							}
						}

						// Non-public fields need a public method named set plus the field name
						// with its first letter upper-cased, e.g. field items needs
						// setItems(List); getMethod finds only public methods.
						if (Modifier.isPublic(f.getModifiers())) {
							f.set(o, list);

						} else {
							char[] stringArray = f.getName().toCharArray();
							stringArray[0] = Character.toUpperCase(stringArray[0]);
							String setMetodName = "set" + new String(stringArray);
							try {
								Method myMethod;
								myMethod = c.getMethod(setMetodName, List.class);
								myMethod.invoke(o, list);
							} catch (InvocationTargetException e) {

								CustomLog.eForce("json", "setMetod", e);
							} catch (NoSuchMethodException e) {
								CustomLog.eForce("json", "setMetod", e);
							}

						}

					} else {

						if (Modifier.isPublic(f.getModifiers())) {
							// On the public path only strings and nested objects are handled: a
							// String is assigned as is, and anything else is cast to JSONObject
							// and mapped recursively with the field's declared type.
							if (tmp instanceof String) {
								f.set(o, tmp);
							} else {
								// we have to make next object
								f.set(o, makeJson(f.getType(), (JSONObject) tmp));
							}
						} else {
							// create name of set metode
							char[] stringArray = f.getName().toCharArray();
							stringArray[0] = Character.toUpperCase(stringArray[0]);
							String setMetodName = "set" + new String(stringArray);
							try {
								// The setter must take a String; if the JSON value is a number,
								// invoke throws IllegalArgumentException, which the outer catch
								// logs.
								Method myMethod = c.getMethod(setMetodName, String.class);
								myMethod.invoke(o, tmp);
							} catch (InvocationTargetException e) {

								CustomLog.eForce("json", "setMetod", e);
							} catch (NoSuchMethodException e) {
								CustomLog.eForce("json", "setMetod", e);
							}

						}
					}
				}

			} catch (IllegalArgumentException e) {

				CustomLog.eForce("json", "argument", e);
			} catch (IllegalAccessException e) {

				CustomLog.eForce("json", "acc", e);
			} catch (JSONException e) {
				CustomLog.eForce("json", "json", e);

			} catch (ClassCastException e) {
				// A number, boolean or null where a text or an object is expected leaves the
				// field unset.
				CustomLog.eForce("json", "type", e);
			}

		}

		return o;
	}

	/**
	 * Maps a top-level array: every declared field of c receives its own list built from the whole
	 * array, so a class holding one List<Item> field ends up with all the items there.
	 */
	private static Object makeJson(Class<?> c, JSONArray json) {
		Object o = null;
		try {
			o = c.newInstance();
		} catch (InstantiationException e1) {
			CustomLog.eForce("json", "creating instance exception", e1);
			return null;
		} catch (IllegalAccessException e1) {
			CustomLog.eForce("json", "illegal access exception", e1);
			return null;
		}
		Field[] fields = c.getDeclaredFields();
		for (Field f : fields) {
			try {
				// Without a type argument the field's declared type is used as the element class.
				Class<?> fieldClass = f.getType();
				List<Object> list = null;
				// get field class if we have array of objects
				Type type = f.getGenericType();
				if (type instanceof ParameterizedType) {
					ParameterizedType pt = (ParameterizedType) type;
					fieldClass = (Class<?>) pt.getActualTypeArguments()[0];
				}
				// create data and call make json
				list = new ArrayList<Object>();
				for (int i = 0; i < json.length(); i++) {
					// A non-object element throws JSONException here and the field is left unset.
					JSONObject tmpJsobj = json.getJSONObject(i);

					Object obj = makeJson(fieldClass, tmpJsobj);
					list.add(obj);
				}

				if (Modifier.isPublic(f.getModifiers())) {
					f.set(o, list);

				} else {
					char[] stringArray = f.getName().toCharArray();
					stringArray[0] = Character.toUpperCase(stringArray[0]);
					String setMetodName = "set" + new String(stringArray);
					try {
						Method myMethod;
						myMethod = c.getMethod(setMetodName, List.class);
						myMethod.invoke(o, list);
					} catch (InvocationTargetException e) {

						CustomLog.eForce("json", "setMetod", e);
					} catch (NoSuchMethodException e) {
						CustomLog.eForce("json", "setMetod", e);
					}

				}

			} catch (IllegalArgumentException e) {

				CustomLog.eForce("json", "argument", e);
			} catch (IllegalAccessException e) {

				CustomLog.eForce("json", "acc", e);
			} catch (JSONException e) {
				CustomLog.eForce("json", "json", e);

			}

		}

		return o;
	}

	/**
	 * Uses the same read and object-first parse as getObjectFromJSON, but returns the org.json
	 * value itself: a JSONObject, a JSONArray, or the member named objName. The caller must check
	 * which type it received.
	 */
	public static Object getJSONObjectFromFile(String path, String fileName,
			String objName) {
		boolean inStreamInitialized = false;
		boolean jsonInitialized = false;
		InputStream inStream = null;
		BufferedReader jsonReader = null; // to read in json objects
		Object obj = null; // catch-all json object
		try {
			File myJsonFile = new File(path, fileName);
			// A missing file returns null without logging; the finally block still runs, and since
			// both flags are false nothing is closed.
			if (!myJsonFile.exists()) {
				return null;
			}
			inStream = new FileInputStream(myJsonFile);
			inStreamInitialized = true;
			jsonReader = new BufferedReader(new InputStreamReader(inStream));
			jsonInitialized = true;
			StringBuilder jsonStringBuilder = new StringBuilder();

			String line;
			while ((line = jsonReader.readLine()) != null) {
				jsonStringBuilder.append(line);
			}

			String jsonData = jsonStringBuilder.toString();
			JSONObject jsonObj = null;
			JSONArray jsonArrayObj = null;

			// Try to make it a json object, if not json array
			try {
				jsonObj = new JSONObject(jsonData);
			} catch (Exception e) {
				// we have an array
			}
			if (jsonObj == null) {
				try {
					jsonArrayObj = new JSONArray(jsonData);
					// return array
					obj = jsonArrayObj;

					
				} catch (JSONException e) {
					CustomLog.eForce("My Mood", 
							"Could not load object: failed to create JSON object or array " + path + "/"
									+ fileName, e);

				}
				
			} else if (objName != null) {
				try {
	
					// return the object by name or as array
					if (jsonObj.optJSONArray(objName) != null) {
						// optJSONArray is null for a missing key or a non-array value, so arrays
						// are returned directly and everything else goes to getJSONObject, which
						// throws for a missing key or a plain value.
						obj = jsonObj.getJSONArray(objName);
					} else {
						obj = jsonObj.getJSONObject(objName);
					}

				} catch (JSONException e) {
					CustomLog.eForce("My Mood", 
							"Could not load object: failed to create JSON object" + path + "/"
									+ fileName, e);

				}
			} else {
				// read json object
				obj = jsonObj;
			}
		} catch (Exception e) {
		
			// Any exception, not only a missing file, ends here with the same message and leaves
			// obj null.
			CustomLog.eForce("My Mood", 
					"Could not load object: file not found exception " + path + "/"
							+ fileName, e);

		} finally {
			try {
				// The flags record which streams were opened and take the place of the null checks
				// used in the other two loaders.
				if (inStreamInitialized) {
					inStream.close();
				}
				if (jsonInitialized) {
					jsonReader.close();
				}
			} catch (Exception e) {
				CustomLog.eForce("My Mood", 
						"getObjectFromJSON exception while closing streams " + path + "/" + fileName, e);

			}
		}
		return obj;
	}

	/**
	 * Works like getJSONObjectFromFile, but reads from the application's bundled assets through
	 * the context's AssetManager, with fileName as the path inside the assets folder.
	 */
	public static Object getJSONObjectFromAssets(Context context, String fileName,
			String objName) {
		InputStream inStream = null;
		BufferedReader jsonReader = null; // to read in json objects
		Object obj = null; // catch-all json object
		try {
			inStream = context.getAssets().open(fileName);
			jsonReader = new BufferedReader(new InputStreamReader(inStream));
			StringBuilder jsonStringBuilder = new StringBuilder();

			String line;
			while ((line = jsonReader.readLine()) != null) {
				jsonStringBuilder.append(line);
			}

			String jsonData = jsonStringBuilder.toString();
			JSONObject jsonObj = null;
			JSONArray jsonArrayObj = null;

			// Try to make it a json object, if not json array
			try {
				jsonObj = new JSONObject(jsonData);
			} catch (JSONException e) {
				// we have an array
			}
			// jsonObj is null only when the object parse above threw.
			if (jsonObj == null) {
				try {
					jsonArrayObj = new JSONArray(jsonData);
					// return array
					obj = jsonArrayObj;

					
				} catch (JSONException e) {
					CustomLog.eForce("My Mood", 
							"Could not load object: failed to create JSON object or array "
									+ fileName, e);

				}
				
			} else if (objName != null) {
				try {
	
					// return the object by name or as array
					if (jsonObj.optJSONArray(objName) != null) {
						obj = jsonObj.getJSONArray(objName);
					} else {
						obj = jsonObj.getJSONObject(objName);
					}

				} catch (JSONException e) {
					CustomLog.eForce("My Mood", 
							"Could not load object: failed to create JSON object "
									+ fileName, e);

				}
			} else {
				// read json object
				obj = jsonObj;
			}
		} catch (FileNotFoundException e) {
		
			CustomLog.eForce("My Mood", 
					"Could not load object: file not found exception "
							+ fileName, e);

		} catch (IOException e) {
			CustomLog.eForce("My Mood", 
					"Could not load object: IO exception " + fileName, e);

		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (jsonReader != null) {
					jsonReader.close();
				}
			} catch (Exception e) {
				CustomLog.eForce("My Mood", 
						"getObjectFromJSON exception while closing streams " + fileName, e);

			}
		}
		// obj is null whenever opening, reading, parsing or the objName lookup failed.
		return obj;
	}

}
