/*
 * Gson serializer that writes a list of elements as a JSON array. It serializes each one with the
 * concrete class chosen by its tipo field, so subclass fields are written, not only those declared
 * in Elemento. A null list yields null, and CustomDeserializerElementos reads the output back
 * through the same four names.
 */
package com.tordafen.storymaker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class CustomSerializerElementos implements JsonSerializer<ArrayList<Elemento>> {

    private static Map<String, Class> map = new TreeMap<>();
    static {

        map.put("Elemento", Elemento.class);
        map.put("Texto", Texto.class);
        map.put("Imagem", Imagem.class);
        map.put("Video", Video.class);
    }

    @Override
    public JsonElement serialize(ArrayList<Elemento> elementoArrayList, Type typeOfSrc, JsonSerializationContext context) {

        if(elementoArrayList==null)
            return null;

        JsonArray retorno = new JsonArray();

        for (Elemento object : elementoArrayList) {

            // tipo must equal a map key exactly; the TreeMap uses case-sensitive String ordering,
            // so "texto" is not found.
            Class<?> klass = map.get(object.tipo);

            if( klass==null )
                throw new RuntimeException("Unknow class: " + object.tipo);

            try{

                // Any failure from the context is rethrown wrapped, so one bad element stops the
                // whole array.
                retorno.add( context.serialize(object, klass) );
            }catch(Exception e){

                throw new RuntimeException(e);
            }
        }

        return retorno;
    }
}
