/*
 * Base for response models, with two static helpers that copy a parsed key/value map into a model
 * by reflection. Each key is looked up as a field declared on the model's own class, and the value
 * is converted from its text form to that field's type. Keys without a match are skipped. The
 * linked variant takes the map type Gson produces and assigns toString() to field types the first
 * helper leaves alone.
 */
package com.gartefen.api.response;

import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class RSResponseBase {

    public static void  setAttributesFromDictionary (TreeMap<String, Object> dictionary, Object model){

        // A new formatter is made on each call because SimpleDateFormat keeps parse state and is
        // not safe to share across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (Map.Entry<String,Object> entry : dictionary.entrySet()) {

            Object o = entry.getValue();
            String key = entry.getKey();

            try {
                // getDeclaredField sees only fields declared on the concrete class, so a field
                // inherited from a superclass is not set here.
                Field f = model.getClass().getDeclaredField(key);
                if (f != null) {

                    // Only fields whose accessible flag is off are converted. The flag is switched
                    // on for the assignment and back off afterwards.
                    if (!f.isAccessible()){
                        f.setAccessible(true);

                        Class t = f.getType();

                        try {
                            if (t.equals(int.class)){
                                // Numbers can arrive as doubles, so "7.0" becomes "7" before
                                // parsing. Text that is still not an integer throws
                                // NumberFormatException out of this method.
                                f.set(model, Integer.parseInt(o.toString().replace(".0","")));
                            }else  if (t.equals(double.class)){
                                f.set(model, Double.parseDouble(o.toString()));
                            }else  if (t.equals(float.class)) {
                                f.set(model, Float.parseFloat(o.toString()));
                            }else if (t.equals(long.class)) {
                                // Long values go through double parsing so "5.0" is accepted, and
                                // the cast drops any fraction; for example, 5.9 becomes 5.
                                f.set(model, (long) Double.parseDouble(o.toString()));
                            }else if (t.equals(String.class)) {
                                f.set(model, o.toString());
                            }else if (t.equals(Boolean.class)) {
                                // Text is parsed, so only "true" in any letter case gives true. A
                                // value that is not a string is assigned as is and must already be
                                // a Boolean.
                                if (o instanceof String)
                                    f.set(model, Boolean.parseBoolean(o.toString()));
                                else
                                    f.set(model, o);

                            } else if (t.equals(Date.class)) {
                                // A date that does not match the pattern leaves the field
                                // unchanged.
                                try {
                                    f.set(model, dateFormat.parse(o.toString()));
                                } catch (ParseException e) {

                                }

                            }

                        }
                        catch (IllegalAccessException e) {

                        }
                        f.setAccessible(false);

                    }

                }
            }
            catch (NoSuchFieldException e) {
                // keys without a matching field are ignored
            }

        }

    }

    /**
     * Works like setAttributesFromDictionary, but gives any other field type the value's
     * toString().
     */
    public static void  setAttributesFromLinkedDictionary (LinkedTreeMap<String, Object> dictionary, Object model){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (Map.Entry<String,Object> entry : dictionary.entrySet()) {

            Object o = entry.getValue();
            String key = entry.getKey();

            try {
                Field f = model.getClass().getDeclaredField(key);
                if (f != null) {

                    if (!f.isAccessible()){
                        f.setAccessible(true);

                        Class t = f.getType();
                        try {
                            if (t.equals(int.class)){
                                f.set(model, Integer.parseInt(o.toString().replace(".0","")));
                            }else  if (t.equals(long.class)) {
                                f.set(model, (long) Double.parseDouble(o.toString()));
                            }else  if (t.equals(float.class)) {
                                f.set(model, Float.parseFloat(o.toString()));
                            }else  if (t.equals(double.class)){
                                f.set(model, Double.parseDouble(o.toString()));
                            }else  if (t.equals(float.class)) {
                                f.set(model, Float.parseFloat(o.toString()));
                            }else if (t.equals(String.class)) {
                                f.set(model, o.toString());
                            }else if (t.equals(Boolean.class)) {
                                if (o instanceof String)
                                    f.set(model, Boolean.parseBoolean(o.toString()));
                                else
                                    f.set(model, o);

                            } else if (t.equals(Date.class)) {
                                try {
                                    f.set(model, dateFormat.parse(o.toString()));
                                } catch (ParseException e) {
                                    // Unlike the first helper, this one prints the stack trace of
                                    // a bad date; the field still stays unchanged.
                                    e.printStackTrace();
                                }

                            }else{
                                // The assignment only succeeds when the field's type can hold a
                                // String.
                                f.set(model, o.toString());
                            }

                        }
                        catch (IllegalAccessException e) {

                        }
                        f.setAccessible(false);

                    }

                }
            }
            catch (NoSuchFieldException e) {
                // keys without a matching field are ignored
            }

        }

    }


    /**
     * The default section key is empty, and subclasses can return a grouping key instead.
     */
    public String getSectionIndex (){
        return "";
    }
}
