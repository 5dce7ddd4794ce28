/*
 * Assembles an ffmpeg argument list that composites a video. The constructor sets up a base stream
 * labelled [background_overlay] from an image, a video or a solid color. Each add method registers
 * its inputs and appends a filter chain that draws onto that label and writes the result back
 * under the same label, so overlays stack in call order. Inputs are shared by path through
 * addFile, so a file used twice becomes one -i entry with one index, and audio streams to mix are
 * collected as labels for a final amix filter. The constructor and all add calls must come before
 * build, which assembles the list; getCommands and generateCommand then read it.
 */
package com.tordafen.storymaker;

import java.util.ArrayList;
import java.util.List;

public class FFMpegCreator {

    /**
     * Starts at -1 so the first input that addFile registers gets index 0, matching ffmpeg's
     * zero-based input numbering in labels such as [0].
     */
    private int countInputs = -1;
    /**
     * Always equals the size of arrayAmix, since addAmix grows both together.
     */
    private int amixCount = 0;
    /**
     * Input arguments in order: an optional "-loop 1" pair followed by "-i path" for each distinct
     * file.
     */
    private ArrayList<String> arrayInputs = new ArrayList<>();
    private ArrayList<String> arrayCommands = new ArrayList<>();
    /**
     * Filter chains, later joined with ";" into the -filter_complex graph.
     */
    private ArrayList<String> arrayFilters = new ArrayList<>();
    private ArrayList<String> arrayAmix = new ArrayList<>();
    /**
     * Index and path pairs that let addFile reuse the index of a path already added.
     */
    private ArrayList<FileFFMpeg> arrayFiles = new ArrayList<>();
    private String savePath;
    private String duration;
    private MediaType mediaType;

    /**
     * For IMAGE and VIDEO the path is a file; for COLOR it is the color value fed to ffmpeg's
     * color source; AUDIO adds no background. duration is passed to -t in build exactly as given.
     */
    public FFMpegCreator(MediaType type, String path, int width, int height, Crop crop, String duration, boolean isAmix, String audioPathInput, boolean highFps, String savePath) {
        this.duration = duration;
        this.savePath = savePath;
        this.mediaType = type;
        if (type == MediaType.IMAGE || type == MediaType.VIDEO) {
            final int inputID = addFile(mediaType, path, false);
            // Example: a video with width 1080, height 1920, no crop and highFps false gives
            // "[0]scale=1080:1920,setpts=PTS-STARTPTS[background_overlay]"; setpts restarts
            // timestamps at zero, and a crop string ends in a comma so it chains before scale.
            arrayFilters.add("[" + inputID + "]" + (crop != null ? crop.generate() : "") + "scale=" + width + ":" + height + ",setpts=PTS-STARTPTS" + (highFps ? ",framerate=fps=60" : "") + "[background_overlay]");
            if (isAmix)
                addAmix(inputID);
        } else if (type == MediaType.COLOR)
            arrayFilters.add("color=s=" + width + "x" + height + ":c=" + path + ":rate=60[background_overlay]");
        // A separate soundtrack is added only when the path is non-null and non-empty; it is
        // registered as an input and its stream is queued for amix.
        if (audioPathInput != null && !audioPathInput.equals(""))
            addAmix(addFile(MediaType.AUDIO, audioPathInput, false));
    }

    /**
     * Returns the existing index when the path is already registered, adding nothing; otherwise
     * assigns the next index and appends "-i path". Example: background "a.mp4" gets 0, soundtrack
     * "b.mp3" gets 1, and overlaying "a.mp4" again returns 0. The loop flag counts only on first
     * registration.
     */
    public int addFile(MediaType mediaType, String path, boolean isInputImageOverlay) {
        int finalPosition = -1;
        for (FileFFMpeg item : arrayFiles) {
            if (item.path.equals(path)) {
                finalPosition = item.index;
                break;
            }
        }
        if (finalPosition == -1) {
            finalPosition = countInputs + 1;
            countInputs = finalPosition;
            arrayFiles.add(new FileFFMpeg(finalPosition, path));
            // "-loop 1" turns a still image into an endless stream, so time-based animation
            // expressions have frames to act on.
            if (isInputImageOverlay) {
                arrayInputs.add("-loop");
                arrayInputs.add("1");
            }
            arrayInputs.add("-i");
            arrayInputs.add(path);
        }
        return finalPosition;
    }

    /**
     * Uses the same path comparison as addFile but registers nothing.
     */
    public boolean fileExists(String path) {
        for (FileFFMpeg item : arrayFiles) {
            if (item.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Labels are kept unique, so an input asked to be mixed twice enters amix once; for example,
     * addAmix(0) twice leaves ["[0]"] and amixCount 1.
     */
    public void addAmix(int inputID) {
        boolean existsAmix = false;
        for (String item : arrayAmix) {
            if (item.equals("[" + inputID + "]")) {
                existsAmix = true;
                break;
            }
        }
        if (!existsAmix) {
            amixCount++;
            arrayAmix.add("[" + inputID + "]");
        }
    }

    /**
     * Fills the animation placeholders of a filter template and clears those left unused. The list
     * is copied so the removals below leave the caller's list intact. Animations whose property
     * objects share a class merge into one expression: the first fills the property and animation
     * placeholders, and each later one fills any %replace% in the command with its own expression
     * and is removed so the outer loop skips it.
     */
    public String addAnimationsOverlay(String rawCommand, List<ElementoAnimation> animations) {
        List<ElementoAnimation> elementoAnimations = new ArrayList<>(animations);
        String alteredCommand = rawCommand;
        for (int i = 0; i < elementoAnimations.size(); i++) {

            // The earliest start with its from value, and the longest total duration, are tracked
            // across the merged group.
            int startAll = elementoAnimations.get(i).getStart();
            double fromAll = elementoAnimations.get(i).getFrom();
            int durationTotal = elementoAnimations.get(i).getTotalDuration();

            ElementoAnimationPropriedade elementoAnimationPropriedade = elementoAnimations.get(i).getElementoAnimationPropriedade();
            // replaceAll treats its first argument as a regular expression, so the placeholder
            // strings from the property are matched as patterns.
            alteredCommand = alteredCommand
                    .replaceAll(elementoAnimations.get(i).getElementoAnimationPropriedade().getReplace(), elementoAnimationPropriedade.getFunctionFFMpeg())
                    .replaceAll(elementoAnimationPropriedade.getReplaceAnimation(),
                            elementoAnimationPropriedade.replaceAnimation(elementoAnimations.get(i).getElementoAnimationTipo().getAnimation(),
                                    elementoAnimations.get(i).getFrom(),
                                    elementoAnimations.get(i).getTo(),
                                    elementoAnimations.get(i).getStart(),
                                    elementoAnimations.get(i).getDuration()));

            for (int z = i + 1; z < elementoAnimations.size(); z++) {
                if (elementoAnimations.get(i).getElementoAnimationPropriedade().getClass().equals(elementoAnimations.get(z).getElementoAnimationPropriedade().getClass())) {
                    if (durationTotal < elementoAnimations.get(z).getTotalDuration())
                        durationTotal = elementoAnimations.get(z).getTotalDuration();
                    alteredCommand = alteredCommand.replaceAll("%replace%", elementoAnimationPropriedade.replaceAnimation(elementoAnimations.get(z).getElementoAnimationTipo().getAnimation(),
                            elementoAnimations.get(z).getFrom(),
                            elementoAnimations.get(z).getTo(),
                            elementoAnimations.get(z).getStart(),
                            elementoAnimations.get(z).getDuration()));
                    // Example: two animations of one property class starting at 2 and 1 leave
                    // startAll 1 and fromAll equal to the second one's from value.
                    if (elementoAnimations.get(z).getStart() < startAll) {
                        startAll = elementoAnimations.get(z).getStart();
                        fromAll = elementoAnimations.get(z).getFrom();
                    }
                    // z-- keeps the scan on the element that slid into position z after the
                    // removal.
                    elementoAnimations.remove(z);
                    z--;
                }
            }
            // The remaining %replace% takes the finishing expression built from the earliest start
            // and its from value, and %total_duration% takes the longest total duration as
            // converted by getTimeFFMpeg.
            alteredCommand = alteredCommand.replaceAll("%replace%", elementoAnimationPropriedade.replaceFinishAnimation(startAll, fromAll));
            alteredCommand = alteredCommand.replaceAll("%total_duration%", "" + elementoAnimationPropriedade.getTimeFFMpeg(durationTotal));
        }
        // Placeholders no animation used are removed and offsets default to 0, so the template
        // ends as a plain filter string.
        return alteredCommand.replaceAll("%fade%", "")
                .replaceAll("%zoom%", "")
                .replaceAll("%overlay_box%", "")
                .replaceAll("%animation_overlay_box_x%", "0").replaceAll("%animation_overlay_box_y%", "0")
                .replaceAll("%crop_overlay%", "")
                .replaceAll("%animation_crop_x%", "0")
                .replaceAll("%animation_crop_y%", "0");
    }

    /**
     * animations must be non-null, since its size is read; an empty list leaves the template
     * without animation terms.
     */
    public void addOverlay(MediaType mediaType, String pathOverlay, int x, int y, int widthFinal, int heightFinal, Crop crop, int angleBase, boolean isMix, List<ElementoAnimation> animations) {
        // Odd sizes are rounded up to the next even number: 301 becomes 302, while 400 stays 400.
        widthFinal = (widthFinal % 2 == 0 ? widthFinal : widthFinal + 1);
        heightFinal = (heightFinal % 2 == 0 ? heightFinal : heightFinal + 1);
        int positionInput = addFile(mediaType, pathOverlay, mediaType == MediaType.IMAGE & animations.size() > 0);
        // The overlay is scaled under label [overlayN], where N is its input index, passed through
        // optional box, zoom, fade, crop and rotate steps, and drawn onto [background_overlay] at
        // the x and y expressions.
        String option = "[%position%]%crop%scale=%width%x%height%[overlay%position%];%overlay_box%%zoom%%fade%%crop_overlay%%rotate%[background_overlay][overlay%position%]overlay='%overlay_x%':'%overlay_y%'[background_overlay]";
        option = addAnimationsOverlay(option, animations);
        // %rotate% must be replaced before %position% because the rotate text itself contains
        // %position%. The angle goes from degrees to radians, and rotw/roth enlarge the output so
        // corners stay inside, with transparent fill.
        option = option.replaceAll("%overlay_x%", "" + x)
                .replaceAll("%overlay_y%", "" + y)
                .replaceAll("%rotate%", angleBase > 0 ? "[overlay%position%]rotate='" + angleBase + "*PI/180:c=#00000000:ow=rotw(" + angleBase + "*PI/180):oh=roth(" + angleBase + "*PI/180')[overlay%position%];  " : "")
                .replaceAll("%position%", "" + positionInput)
                .replaceAll("%width%", "" + widthFinal)
                .replaceAll("%height%", "" + heightFinal)
                .replaceAll("%crop%", (crop != null ? crop.generate() : ""));
        arrayFilters.add(option);
        if (isMix)
            addAmix(positionInput);
    }

    public void addOverlayMask(MediaType mediaType, String pathOverlay, String pathMask, int x, int y, int sizeW, int sizeH, Crop crop, int angle, boolean isAmix, List<ElementoAnimation> animations) {
        // The mask is always registered as a looping image. Its alpha plane, scaled to the overlay
        // size, becomes the overlay's alpha through alphamerge. Labels take the overlay's input
        // index as suffix, for example [mask2] and [overlay2].
        int position = addFile(mediaType, pathOverlay, mediaType == MediaType.IMAGE & animations.size() > 0);
        int positionAux = addFile(MediaType.IMAGE, pathMask, true);
        arrayFilters.add("[" + positionAux + "]alphaextract,scale=" + sizeW + "x" + sizeH + "[mask" + position + "];" +
                "[" + position + "]" + (crop != null ? crop.generate() : "") + "scale=" + sizeW + "x" + sizeH + ",setpts=PTS-STARTPTS[overlay" + position + "];" +
                "[overlay" + position + "]" +
                "[mask" + position + "]alphamerge" + (angle > 0 ? ",rotate='" + angle + "*PI/180:c=#00000000:ow=rotw(" + angle + "*PI/180):oh=roth(" + angle + "*PI/180')" : "") + "[overlay" + position + "];" +
                "[background_overlay][overlay" + position + "]overlay=" + x + ":" + y + "[background_overlay]");
        if (isAmix)
            addAmix(position);
    }

    public void addOverlayFrame(MediaType mediaType, String pathVideo, String pathFrame, int x, int y, int sizeW, int sizeH, int xImage, int yImage, int widthImage, int heightImage, Crop crop, int angle, boolean isAmix, List<ElementoAnimation> animations) {
        // Builds a transparent sizeW x sizeH canvas, places the content scaled to widthImage x
        // heightImage at xImage,yImage inside it, then draws the frame image stretched over the
        // whole canvas on top. The result is optionally rotated and drawn on the background at
        // x,y.
        int position = addFile(mediaType, pathVideo, mediaType == MediaType.IMAGE & animations.size() > 0);
        int positionAux = addFile(MediaType.IMAGE, pathFrame, mediaType == MediaType.IMAGE & animations.size() > 0);
        arrayFilters.add(
                "color=s=" + sizeW + "x" + sizeH + ":c=black@0.0[overlay" + position + "];" +
                        "[" + position + "]" + (crop != null ? crop.generate() : "") + "scale=" + widthImage + "x" + heightImage + ",setpts=PTS-STARTPTS[overlayInFrame" + position + "];" +
                        "[overlay" + position + "][overlayInFrame" + position + "]" + "overlay=" + xImage + ":" + yImage + "[overlay" + position + "];" +
                        "[" + positionAux + "]setpts=PTS-STARTPTS,scale=" + sizeW + "x" + sizeH + "[frame" + position + "];" +
                        "[overlay" + position + "][frame" + position + "]overlay=0:0[overlay" + position + "];" +
                        (angle > 0 ? "[overlay" + position + "]rotate='" + angle + "*PI/180:c=#00000000:ow=rotw(" + angle + "*PI/180):oh=roth(" + angle + "*PI/180)'[overlay" + position + "];" : "") +
                        "[background_overlay][overlay" + position + "]overlay=" + x + ":" + y + "[background_overlay]"
        );
        if (isAmix)
            addAmix(position);
    }

    public void addOverlayColorBox(MediaType mediaType, String pathVideo, String color, final int x, final int y, int targetWidth, int targetheight, int xImage, int yImage, int widthImage, int heightImage, Crop crop, int angle, boolean isAmix, List<ElementoAnimation> animations) {
        // Same layout as addOverlayFrame without a frame image: the canvas is a targetWidth x
        // targetheight box filled with the given color, and the content sits on it at
        // xImage,yImage.
        int position = addFile(mediaType, pathVideo, mediaType == MediaType.IMAGE & animations.size() > 0);
        arrayFilters.add("color=s=" + targetWidth + "x" + targetheight + ":c=" + color + "[overlay" + position + "];" +
                "[" + position + "]" + (crop != null ? crop.generate() : "") + "scale=" + widthImage + "x" + heightImage + ",setpts=PTS-STARTPTS[overlayInBox" + position + "];" +
                "[overlay" + position + "][overlayInBox" + position + "]" + "overlay=" + ((xImage)) + ":" + ((yImage)) + "[overlay" + position + "];" +
                (angle > 0 ? "[overlay" + position + "]rotate='" + angle + "*PI/180:c=#00000000:ow=rotw(" + angle + "*PI/180):oh=roth(" + angle + "*PI/180)'[overlay" + position + "];" : "") +
                "[background_overlay][overlay" + position + "]overlay=" + x + ":" + y + "[background_overlay]"
        );
        if (isAmix)
            addAmix(position);
    }

    /**
     * Appends inputs, the filter graph, the output mapping, encoder settings and the output path;
     * calling it again would append all of them a second time.
     */
    public void build() {
        arrayCommands.addAll(arrayInputs);
        // Example: mix labels [0] and [1] give "[0][1]amix=inputs=2", appended as the last filter
        // chain.
        if (amixCount > 0) {
            String commandAmix = "";
            for (int i = 0; i < amixCount; i++) {
                commandAmix += arrayAmix.get(i);
            }
            commandAmix += "amix=inputs=" + amixCount;
            arrayFilters.add(commandAmix);
        }
        String commandFilters = "";
        // Chains are joined with ";" between them and none after the last.
        for (int i = 0; i < arrayFilters.size(); i++) {
            commandFilters += i < arrayFilters.size() - 1 ? arrayFilters.get(i) + ";" : arrayFilters.get(i);
        }
        arrayCommands.add("-filter_complex");
        arrayCommands.add(commandFilters);
        // The mapped video is the final [background_overlay], meaning the background with every
        // overlay drawn on it.
        arrayCommands.add("-map");
        arrayCommands.add("[background_overlay]");
        arrayCommands.add("-c:v"); // Define Codec
        arrayCommands.add("libx264");

        arrayCommands.add("-pix_fmt"); // Define Pix Format
        arrayCommands.add("yuv420p");

        arrayCommands.add("-preset"); // Define preset
        arrayCommands.add("ultrafast");

        arrayCommands.add("-b:v"); // Define bitrate
        arrayCommands.add("3500K");

        arrayCommands.add("-r"); // Define FPS
        arrayCommands.add("60");


        arrayCommands.add("-t"); // Define duração
        arrayCommands.add(duration);

        arrayCommands.add("-y"); // Sobrescreve o arquivo de saída
        arrayCommands.add(savePath);
    }

    public ArrayList<String> getCommands() {
        return arrayCommands;
    }

    /**
     * Joins the arguments after "ffmpeg " with single spaces; before build it returns "ffmpeg "
     * alone.
     */
    public String generateCommand() {
        String command = "ffmpeg ";
        for (int i = 0; i < arrayCommands.size(); i++) {
            command += i < arrayCommands.size() - 1 ? arrayCommands.get(i) + " " : arrayCommands.get(i);
        }
        return command;
    }

    /**
     * For COLOR the path argument carries the color value, not a file.
     */
    public enum MediaType {
        IMAGE,
        VIDEO,
        COLOR,
        AUDIO
    }

    /**
     * Crop rectangle in source pixels, applied before scaling.
     */
    public static class Crop {
        int x;
        int y;
        int width;
        int height;

        public Crop(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Example: Crop(10, 20, 300, 400) gives "crop=300:400:10:20,"; the trailing comma lets the
         * caller write the next filter right after it.
         */
        public String generate() {
            return "crop=" + width + ":" + height + ":" + x + ":" + y + ",";
        }
    }

    /**
     * Pairs an input path with its ffmpeg input index for lookup in addFile and fileExists.
     */
    public static class FileFFMpeg {
        protected int index;
        protected String path;
    
        public FileFFMpeg(int index, String path) {
            this.index = index;
            this.path = path;
        }
    }

}
