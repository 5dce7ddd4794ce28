/*
 * Gson deserializer that rebuilds a polymorphic list. For each object in the JSON array it reads
 * the "tipo" string, looks up the class mapped to that name, and has the context deserialize the
 * element as that class, so Texto, Imagem and Video fields are restored. The map keys must match
 * those in CustomSerializerElementos.
 */
package com.tordafen.storymaker;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class CustomDeserializerElementos implements JsonDeserializer<ArrayList<Elemento>> {

    private static Map<String, Class> map = new TreeMap<>();
    static {

        map.put("Elemento", Elemento.class);
        map.put("Texto", Texto.class);
        map.put("Imagem", Imagem.class);
        map.put("Video", Video.class);
    }

    @Override
    public ArrayList<Elemento> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        ArrayList<Elemento> elementoArrayList = new ArrayList<>();

        for( JsonElement je : json.getAsJsonArray() ) {

            String tipo = je.getAsJsonObject().get("tipo").getAsString();
            Class<?> klass = map.get(tipo);

            // An unknown tipo aborts the whole list with a RuntimeException; an element without a
            // tipo member fails earlier, because get returns null.
            if( klass == null )
                throw new RuntimeException("Unknow class: " + tipo);

            elementoArrayList.add( context.deserialize(je, klass) );
        }

        return elementoArrayList;
    }
}
