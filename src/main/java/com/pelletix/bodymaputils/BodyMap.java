/*
 * An ImageView that lays tappable body-part regions from an XML resource over a bitmap and lets
 * the user pan, pinch-zoom and tap to select one. Areas (rect, circle, polygon) keep their
 * coordinates in image pixels. The shared imageMatrix maps them to the screen for drawing, and its
 * inverse (subtract translation, divide by scale) maps touches back for hit tests. onMeasure fits
 * and centres the image using the size recorded by setImageBitmap, and derives the pan limits that
 * the touch listener and ZoomGestureListener then use. A tap updates the area flags and notifies
 * ImageCallback listeners, and a BubbleLabel keyed by area id draws a callout at the touch or area
 * anchor on every onDraw.
 */
package com.pelletix.bodymaputils;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelletix.bodymap.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Touch input comes in through the OnTouchListener set in init and through scaleDetector; drawing
 * goes through onDraw, which layers areas and labels over the image.
 */
public class BodyMap extends ImageView {
    /**
     * Hit-tested and drawn in list order, so when areas overlap the earliest match wins a tap and
     * the latest is painted on top. useAllowedAreas can swap in a different list.
     */
    private ArrayList<BodyMapArea> areas = new ArrayList<BodyMapArea>();
    /**
     * Filled only by addArea. Labels look up their linked area here, so an id must be registered
     * before a label is made for it.
     */
    private HashMap<Integer, BodyMapArea> areaById = new HashMap<Integer, BodyMapArea>();
    /**
     * Keyed by area id. setLabel clears the map before adding, so it normally holds at most one
     * label.
     */
    private HashMap<Integer, BubbleLabel> labels = new HashMap<Integer, BubbleLabel>();
    /**
     * Matched case-insensitively against each area's description (its partId attribute). A list
     * holding only "0" means every area is allowed.
     */
    private ArrayList<String> allowedBodyPartIds;
    /**
     * Built by setAllowedBodyPartIds; stays null until that method runs with a list other than the
     * single "0".
     */
    private ArrayList<BodyMapArea> allowedAreas;
    private BodyMapArea selectedArea;
    private Matrix imageMatrix = new Matrix();
    /**
     * Scratch copy of the matrix's nine entries, shared by the listener, selectAt and every draw
     * method; readers refresh it with getValues before indexing MSCALE_* or MTRANS_*.
     */
    private float[] matrixValues;
    private ArrayList<ImageCallback> selectListeners;
    private Context context;
    /**
     * Bitmap size in pixels, recorded by setImageBitmap and used by onMeasure to compute the fit
     * scale.
     */
    private float imageWidth, imageHeight;
    /**
     * View size from the measure specs. Content size is the view minus the letterbox margins on
     * both sides, so it equals the fitted image size at zoom 1.
     */
    private float viewWidth, viewHeight, contentWidth, contentHeight;
    /**
     * offsetX/offsetY are the letterbox margins on each side. maxPanX/maxPanY bound how far
     * negative the matrix translation may go, and are recomputed whenever zoom changes.
     */
    private float offsetX, offsetY, maxPanX, maxPanY;

    /**
     * zoom multiplies the fitted scale that onMeasure sets. onScale keeps it within
     * minZoom..maxZoom.
     */
    private float zoom = 1f, minZoom = 1f, maxZoom = 3f;
    /**
     * 0 means idle, 1 means a one-finger pan is in progress, and 2 is set when a pinch begins,
     * which stops the pan branch from moving the image.
     */
    private int touchMode = 0;
    /**
     * Last touch in image coordinates. Labels use it as their arrow anchor, and the pair 0,0 is
     * read as "no touch yet".
     */
    private float touchX, touchY;
    /**
     * Reset on every pan move, so each move applies only the delta since the previous event.
     */
    private PointF downPoint = new PointF();
    /**
     * Keeps the original down position, so the tap test at ACTION_UP measures the whole gesture
     * rather than the last move.
     */
    private PointF lastPoint = new PointF();
    
    /**
     * Set once a touch lands inside a label box, and cleared only on ACTION_UP in the label
     * branch; it routes later events of the same gesture to label dragging.
     */
    private boolean areaTouched = false;
    private boolean scaling = false;
    private boolean bubbleMovement = true;
    /**
     * When false, highlightRelated does nothing.
     */
    private boolean shouldUpdate = false;

    private BodyMapCallback zoomListener;
    private ScaleGestureDetector scaleDetector;

    public BodyMap(Context context) {
        super(context);
        init(context);
    }

    public BodyMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Runs after init, so loadAreas builds areas on a view whose matrix and touch listener
        // already exist.
        readAttributes(attrs);
    }

    /**
     * Creates a BodyMapArea based on the given params.
     *
     * @param shape the shape of the area (rect, circle, poly)
     * @param name  the name of the area
     * @param coords the coordinates of the area
     * @return the BodyMapArea
     */
    private BodyMapArea createArea(String shape, String name, String description, String coords, String idResource) {
        float maxX, maxY;
        // The id attribute is expected as "@" followed by a number, for example "@42" becomes 42.
        // A parse failure leaves id at 0, and id 0 returns null without registering anything.
        String idString = idResource.replace("@", "");
        int id = 0;
        try {
            id = Integer.parseInt(idString);
        } catch (Exception e) {

        }
        if (id == 0) {
            return null;
        }
        BodyMapArea area = null;

        // Rect coords are "left,top,right,bottom" in image pixels. Any other count of values
        // leaves area null, so nothing is added.
        if (shape.equalsIgnoreCase("rect")) {
            String[] coordsStrings = coords.split(",");
            if (coordsStrings.length == 4) {
                float left = Float.parseFloat(coordsStrings[0]);
                float top = Float.parseFloat(coordsStrings[1]);
                maxX = Float.parseFloat(coordsStrings[2]);
                maxY = Float.parseFloat(coordsStrings[3]);
                area = new RectArea(id, name, description, left, top, maxX, maxY);
            }
        }

        // Circle coords are the two corners of a bounding box; CircleArea derives the centre and
        // radius from them.
        if (shape.equalsIgnoreCase("circle")) {
            String[] coordsStrings = coords.split(",");
            if (coordsStrings.length == 4) {
                float xPos = Float.parseFloat(coordsStrings[0]);
                float yPos = Float.parseFloat(coordsStrings[1]);
                maxX = Float.parseFloat(coordsStrings[2]);
                maxY = Float.parseFloat(coordsStrings[3]);
                area = new CircleArea(id, name, description, xPos, yPos, maxX, maxY);
            }
        }

        // The raw coords string is passed on, and PolyArea parses it into x,y pairs itself.
        if (shape.equalsIgnoreCase("poly")) {
            area = new PolyArea(id, name, description, coords);

        }

        // Only successfully built areas are registered. A duplicate id replaces the earlier
        // areaById entry, while areas keeps both.
        if (area != null) {
            addArea(area);
        }
        return area;
    }

    /**
     * Sets up the image matrix, the zoom detector and the touch handling.
     */
    private void init(Context context) {
        // Makes the view clickable.
        super.setClickable(true);
        this.context = context;
        // Create a ZoomGestureDetector to deal with multi-touch events.
        scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener());
        // Sets the default scale type to matrix, required for pan and zoom.
        imageMatrix.setTranslate(1f, 1f);
        // Matrix.getValues fills exactly nine entries, so the buffer must hold nine floats.
        matrixValues = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);

        /*
        Set a touch listener on the view,
        if two fingers are down zoom in,
        if one finger is down pan,
        if one finger is up select an area.
        */
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // While the label branch has marked a second pointer as down, events are not
                // passed to the detector, so a pinch over a label does not zoom.
                if (!scaling) scaleDetector.onTouchEvent(event);
                imageMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF curPoint = new PointF(event.getX(), event.getY());
                // Screen-to-image conversion. For example, with scale 2 and translation 100, a
                // touch at x=300 maps to image x=(300-100)/2=100.
                float curX = (curPoint.x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
                float curY = (curPoint.y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];

                // A hit on any label box sets areaTouched. It is not cleared here when the touch
                // misses, so the rest of the gesture stays in the label branch.
                for (BubbleLabel label : labels.values()) {
                    if (label.containsPoint(curPoint.x, curPoint.y)) {
                        areaTouched = true;
                    }
                }
                // Label branch: moves update touchX/touchY, so on redraw the label arrow follows
                // the finger, and the final up selects whatever area lies under the finger.
                if (areaTouched && bubbleMovement) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_MOVE:
                            if (!scaling) {
                                touchX = curX;
                                touchY = curY;
                            }
                            break;
                        // This case has no break, so after selecting it falls into the
                        // ACTION_POINTER_UP case and clears scaling as well.
                        case MotionEvent.ACTION_UP: {
                            // selectAt takes screen coordinates and converts them to image
                            // coordinates itself.
                            if (!scaling) { selectAt((int) curPoint.x, (int) curPoint.y); }
                            areaTouched = false;
                        }
                        case MotionEvent.ACTION_POINTER_UP:
                            scaling = false;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            scaling = true;

                            break;
                    }
                    // Redrawing is skipped during a two-finger gesture, so the label keeps its
                    // last anchor until the second finger lifts.
                    if (!scaling) invalidate();
                    return true;
                } else {
                    // If one point is touched, move, if two are touched zoom. Touch up to select an area.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Both points start at the down position: downPoint moves with the
                            // pan, while lastPoint stays put for the tap test.
                            downPoint.set(event.getX(), event.getY());
                            lastPoint.set(downPoint);
                            touchMode = 1;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (touchMode == 1) {
                                // Delta since the previous move, because downPoint is reset after
                                // every translate.
                                float deltaX = curPoint.x - downPoint.x;
                                float deltaY = curPoint.y - downPoint.y;
                                //boundary with map
                                float boundPadding = (contentWidth / 2);
                                if (x + deltaX > boundPadding) {
                                    deltaX = -x + boundPadding;
                                } else if (x + deltaX < -(maxPanX + boundPadding)) {
                                    deltaX = -(x + (maxPanX + boundPadding));
                                }
                                // The same bound applied vertically, using half the content height
                                // as the overshoot.
                                boundPadding = (contentHeight / 2);
                                if (y + deltaY > boundPadding) {
                                    deltaY = -y + boundPadding;
                                } else if (y + deltaY < -(maxPanY + boundPadding)) {
                                    deltaY = -(y + (maxPanY + boundPadding));
                                }
                                // postTranslate works in screen pixels after the existing scale,
                                // so the deltas need no division by zoom.
                                imageMatrix.postTranslate(deltaX, deltaY);
                                downPoint.set(curPoint.x, curPoint.y);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            touchMode = 0;
                            // Counts as a tap when the finger ended within 10 pixels of the down
                            // point on both axes; a longer drag is treated as a pan only.
                            int xDiff = (int) Math.abs(curPoint.x - lastPoint.x);
                            int yDiff = (int) Math.abs(curPoint.y - lastPoint.y);
                            if (xDiff < 10 && yDiff < 10) {
                                selectAt((int) curPoint.x, (int) curPoint.y);
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // After a second finger lifts, the remaining finger does not pan until
                            // a new ACTION_DOWN sets touchMode back to 1.
                            touchMode = 0;
                            break;
                    }

                    // Pushes the translated matrix to the ImageView so the bitmap moves together
                    // with the overlays drawn in onDraw.
                    setImageMatrix(imageMatrix);
                    invalidate();
                    return true;
                }
            }

        });
    }

    private void readAttributes(AttributeSet attrs) {
        // The custom "map" attribute names the map element to read from the areas XML; without it,
        // no areas are loaded at inflation.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BodyMap);
        String mapName = attributes.getString(R.styleable.BodyMap_map);
        if (mapName != null) {
            loadAreas(mapName);
        }

        // TypedArray must be recycled after use.
        attributes.recycle();
    }

    /**
     * Sets all areas to unselected.
     */
    private void deselectAll() {
        // Only the selected flags are reset; highlighted flags stay as they are, and all labels
        // are removed.
        for (BodyMapArea area : areas) area.setSelected(false);
        labels.clear();
    }

    /**
     * Returns true if the area is present in the allowed areas array.
     *
     * @return true if the area is allowed
     */
    private boolean isAllowed(BodyMapArea area) {
        // Returns false for a null or empty list. A single "0" allows every area without
        // highlighting it; otherwise a case-insensitive match on the description both highlights
        // the area and returns true.
        if (allowedBodyPartIds == null || allowedBodyPartIds.size() == 0) {
            return false;
        }
        if (allowedBodyPartIds.size() == 1 && allowedBodyPartIds.get(0).equals("0")) {
            return true;
        }
        for (String id : allowedBodyPartIds) {
            if (id.equalsIgnoreCase(area.getDescription())) {
                area.setHighlighted(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Selects every area whose name contains the given area's name. For example, a selected "arm"
     * also selects "arm_left" and "forearm". It runs only when shouldUpdate is true.
     */
    private void highlightRelated(BodyMapArea area) {
        if (area != null && shouldUpdate) {
            String compareStr = area.getName();
            for (BodyMapArea a : areas) {
                if (a.getName().contains(compareStr)) {
                    a.setSelected(true);
                }
            }
        }
    }

    public BodyMapArea getAreaById(int id) {
        return areaById.get(id);
    }

    public void useAllowedAreas() {
        // Replaces the working list with allowedAreas, so later hit tests and drawing see only
        // those areas. areaById is left unchanged, so labels can still resolve any loaded id.
        areas = allowedAreas;
    }

    /**
     * Converts the screen point to image coordinates and stores it as touchX/touchY, which then
     * serves as the anchor for any label drawn afterwards.
     */
    void selectAt(int touchX, int touchY) {
        imageMatrix.getValues(matrixValues);
        this.touchX = (touchX - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
        this.touchY = (touchY - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];
        boolean setAreaNull = true;
        boolean areaSelected = false;
        // The first area in list order that contains the point is selected and reported; every
        // other area, including later ones that also contain the point, is deselected. A hit does
        // not invalidate here, because the touch listener redraws after calling this method.
        for (BodyMapArea area : areas) {
            if (area.containsPoint(this.touchX, this.touchY) && !areaSelected) {
                area.setSelected(true);
                selectedArea = area;
                if (selectListeners != null) {
                    for (ImageCallback c : selectListeners) {
                        c.onAreaSelected(this, area.getId());
                    }
                }
                setAreaNull = false;
                areaSelected = true;
            } else {
                area.setSelected(false);
            }
        }
        // When a miss happens while the selected area's label is shown, the previous selection
        // and the label's anchor are kept. Otherwise the selection is cleared and listeners get
        // onSelectionCleared instead of onAreaSelected.
        if (setAreaNull) {
            if (labels != null && labels.size() > 0 && labels.get(selectedArea.getId()) != null) {
                BubbleLabel label = labels.get(selectedArea.getId());
                this.touchX = label.getAnchorX();
                this.touchY = label.getAnchorY();
                selectedArea.setSelected(true);
            } else {
                if (selectListeners != null) {
                    for (ImageCallback c : selectListeners) {
                        c.onSelectionCleared(this);
                    }
                }
                selectedArea = null;
                if (labels != null) {
                    labels.clear();
                }
            }
            invalidate();
        }
        // Runs after both hits and misses, so a selection that was kept also re-selects its
        // related areas.
        highlightRelated(selectedArea);
    }

    /**
     * Draws each label by calling each label's draw function.
     * Called from the onDraw function for the map.
     *
     * @param canvas canvas object passed from onDraw
     */
    protected void drawLabels(Canvas canvas) {
        for (BubbleLabel label : labels.values()) {
            label.draw(canvas);
        }
    }

    public void addArea(BodyMapArea area) {
        areas.add(area);
        areaById.put(area.getId(), area);
    }

    public void select(BodyMapArea area, String name) {
        // Programmatic selection: clears everything, selects the area, shows a single label with
        // the given name, and selects related areas. Select listeners are not notified; a null
        // area just clears.
        deselectAll();
        if (area != null) {
            selectedArea = area;
            area.setSelected(true);
            setLabel(name, area.getId());
            highlightRelated(area);
        }
    }

    public void addSelectListener(ImageCallback c) {
        // A null listener is ignored and the list is created on first use. Adding the same
        // listener twice makes it receive each event twice.
        if (c != null) {
            if (selectListeners == null) {
                selectListeners = new ArrayList<ImageCallback>();
            }
            selectListeners.add(c);
        }
    }

    /**
     * Streams body_map_areas and reads only area elements that follow a map start tag whose name
     * matches (case-insensitively), stopping at the map end tag. Each call appends to the existing
     * areas rather than replacing them.
     */
    public void loadAreas(String area) {
        try {
            XmlResourceParser xmlParser = getResources().getXml(R.xml.body_map_areas);
            boolean shouldReadArea = false;
            int evtType = xmlParser.getEventType();
            while (evtType != XmlResourceParser.END_DOCUMENT) {
                String tag;
                switch (evtType) {
                    case XmlResourceParser.START_TAG:
                        tag = xmlParser.getName();
                        if (tag.equalsIgnoreCase("map")) {
                            String value = xmlParser.getAttributeValue(null, "name");
                            // A non-matching map leaves the flag unchanged, so only the end of the
                            // matching map turns reading off.
                            if (value != null && value.equalsIgnoreCase(area)) {
                                shouldReadArea = true;
                            }
                        }
                        if (shouldReadArea) {
                            if (tag.equalsIgnoreCase("area")) {
                                String shape = xmlParser.getAttributeValue(null, "shape");
                                String coords = xmlParser.getAttributeValue(null, "coords");
                                String id = xmlParser.getAttributeValue(null, "id");
                                String name = xmlParser.getAttributeValue(null, "name");
                                // The partId attribute becomes the description, which is what
                                // allowed ids and label lookups compare against.
                                String description = xmlParser.getAttributeValue(null, "partId");
                                // The display name falls back from name to title to alt; it stays
                                // null if none of the three is present.
                                if (name == null) {
                                    name = xmlParser.getAttributeValue(null, "title");
                                }
                                if (name == null) {
                                    name = xmlParser.getAttributeValue(null, "alt");
                                }
                                if (shape != null && coords != null) {
                                    BodyMapArea bodyArea = createArea(shape, name, description, coords, id);
                                    // Every allowed area passes through setSelectableBodyMapArea,
                                    // which also sets selectedArea, so after loading selectedArea
                                    // is the last allowed area in document order.
                                    if (isAllowed(bodyArea)) {
                                        setSelectableBodyMapArea(bodyArea);
                                    }
                                    if (bodyArea != null) {
                                        // Copies every attribute of the element onto the area,
                                        // looking each one up again by its own name.
                                        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                                            String a = xmlParser.getAttributeName(i);
                                            String v = xmlParser.getAttributeValue(null, a);
                                            bodyArea.putAttribute(a, v);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        tag = xmlParser.getName();
                        if (tag.equalsIgnoreCase("map")) {
                            shouldReadArea = false;
                        }
                        break;
                }
                try {
                    // An IOException is printed and the loop continues with the previous event
                    // type.
                    evtType = xmlParser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            xmlParser.close();

        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }
    }

    public void addLabel(String name, int id) {
        // Keeps an existing label for the same id unchanged. The id must already be in areaById,
        // because its description is read here.
        if (labels.get(id) == null) {
            BubbleLabel l = new BubbleLabel(name, id, areaById.get(id).getDescription());
            labels.put(id, l);
        }
    }

    /**
     * Returns the label visited last in the HashMap's iteration order, or null when there are no
     * labels; with setLabel's single label this is the current one.
     */
    public BubbleLabel getLastLabel(int id){
        BubbleLabel label = null;
        for(Integer key: labels.keySet()){
            label = labels.get(key);
        }
        return label;
    }

    protected void drawAreas(Canvas canvas) {
        // Drawn in list order, so later areas paint over earlier ones.
        for (final BodyMapArea area : areas) {
            area.draw(canvas);
        }
    }

    public void setLabel(String name, int id) {
        // Clearing first limits the view to one label, and invalidate makes it show on the next
        // frame.
        labels.clear();
        addLabel(name, id);
        invalidate();
    }

    public Bitmap getImageBitmap() {
        // Assumes the drawable is a BitmapDrawable; a different drawable type throws
        // ClassCastException, and no drawable returns null.
        BitmapDrawable bitmapdrawable = (BitmapDrawable) getDrawable();
        return bitmapdrawable != null ? bitmapdrawable.getBitmap() : null;
    }

    public BodyMapArea getSelectedArea() {
        return selectedArea;
    }

    /**
     * A callout drawn to the left of its anchor: a right-pointing arrow whose tip sits on the
     * anchor, a rounded translucent box and centred text. It extends BodyMapArea so the touch
     * listener can hit-test it, but its box is in screen pixels, whereas other areas use image
     * pixels.
     */
    public class BubbleLabel extends BodyMapArea {
        private float labelWidth, labelHeight;
        private float boxLeft, boxTop;
        private float anchorX,anchorY;
        private int bitmapWidth, bitmapHeight;
        private Bitmap iconBitmap = null;
        private Rect textBounds = null;
        private Paint textPaint, arrowPaint, strokePaint, fillPaint;
        private String text;
        private float density;

        private BodyMapArea linkedArea;

        /**
         * These sizes are in dp and are multiplied by the display density once, in initLabel.
         */
        private float gap = 20f;
        private float strokeWidth = 6f;
        private float verticalPad = 10f;
        private float arrowLength = 25f;
        private float cornerRadius = 20f;
        private float arrowOverlap = 3f;
        private float arrowHalfWidth = 10f;
        private float minHeight = 15f;

        BubbleLabel(String name, int areaId, String description) {
            super(areaId, name, description);
            // With no registered area for the id, initLabel is skipped and draw does nothing,
            // because it checks linkedArea first.
            linkedArea = areaById.get(areaId);
            if (linkedArea != null) {
                initLabel(name, linkedArea.getLabelAnchorX(), linkedArea.getLabelAnchorY());
            }
        }

        /**
         * Reads the display density from the window's default display; for example, density 2
         * turns the 20 dp gap into 40 px.
         */
        private float getDensity(Context context) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        }

        private void initLabel(String name, float x, float y) {
            density = getDensity(context);

            // Scale dimensions by density
            gap *= density;
            strokeWidth *= density;
            verticalPad *= density;
            arrowLength *= density;
            cornerRadius *= density;
            arrowOverlap *= density;
            arrowHalfWidth *= density;
            minHeight *= density;

            // Load default icon from resource
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bleed_label);

            text = name;

            // Only the part before the first underscore is shown; for example, "knee_left"
            // displays as "knee".
            String parts[] = TextUtils.split(text, "_");
            text = parts[0];

            // Before any touch (touchX and touchY both 0), the label anchors at the area's own
            // anchor point; otherwise it uses the last touch in image coordinates.
            if(touchX == 0f && touchY == 0f){
                this.anchorX = x;
                this.anchorY = y;
            } else {
                this.anchorX = touchX;
                this.anchorY = touchY;
            }

            textPaint = new Paint();
            textBounds = new Rect();

            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(getResources().getDimension(R.dimen.dimen_14sp));
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTextScaleX(1.0f);

            // Split name into lines and measure each one for sizing
            String[] rows = text.split("\n");
            for (String r : rows) {
                textPaint.getTextBounds(name, 0, r.length(), textBounds);
            }

            // The box is four text-line heights tall and 5 dp wider than the text. For example, a
            // 30 px text bound gives a height of 120 px, and minHeight sets the floor.
            int lineCount = 4;
            labelHeight = Math.abs(textBounds.height() * lineCount);
            labelWidth  = Math.abs(textBounds.width());
            labelWidth  += 5f * density;

            if (labelHeight < minHeight) {
                labelHeight = minHeight;
            }

            // The icon's size defines the tap target used by containsPoint, not the box that is
            // drawn.
            bitmapHeight = iconBitmap.getHeight();
            bitmapWidth  = iconBitmap.getWidth();

            arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arrowPaint.setColor(getResources().getColor(R.color.bleed_arrow));

            strokePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(getResources().getColor(R.color.bleed_round_rect));

            fillPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(Color.BLACK);
            // Alpha 160 of 255 makes the black fill translucent, so the body image shows through
            // the box.
            fillPaint.setAlpha(160);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas canvas) {
            if (linkedArea != null) {

                imageMatrix.getValues(matrixValues);
                // If either outer touch coordinate is 0, the label writes its own anchor into the
                // BodyMap's touchX/touchY, so later labels and taps share that anchor.
                if(touchX == 0 || touchY == 0) {
                    touchX = anchorX;
                    touchY = anchorY;
                }

                // Circle areas anchor the label at their centre
                if(linkedArea instanceof CircleArea){
                    touchX = linkedArea.getLabelAnchorX();
                    touchY = linkedArea.getLabelAnchorY();
                }

                // Image-to-screen mapping. For example, touchX 100 with scale 2 and translation 50
                // gives px 250.
                float px = (touchX * matrixValues[Matrix.MSCALE_X]) + matrixValues[Matrix.MTRANS_X];
                float py = touchY * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];

                Path arrowPath = new Path();
                // A triangle whose tip is on the anchor and whose base lies arrowLength to its
                // left.
                arrowPath.moveTo(px, py);                                   // Arrow tip
                arrowPath.lineTo(px - arrowLength, py - arrowHalfWidth);    // Upper corner
                arrowPath.lineTo(px - arrowLength, py + arrowHalfWidth);    // Lower corner
                arrowPath.lineTo(px, py);                                   // Arrow tip (again)
                arrowPath.close();

                canvas.drawPath(arrowPath, arrowPaint);

                // The box extends left from the arrow base, overlapping it by arrowOverlap, and
                // spans a gap on each side of the text. With density 1, labelWidth 105 and px 500:
                // left = 500-25-20-105-20 = 330 and right = 478, with the box centred vertically
                // on py.
                float left   = px - arrowLength - gap - labelWidth - gap;
                float top    = py - (labelHeight / 2) - verticalPad;
                float right  = px - arrowLength + arrowOverlap;
                float bottom = py + (labelHeight / 2) + verticalPad;

                RectF textRect = new RectF(left, top, right, bottom);
                // Fill first, then stroke, so the border stays visible above the translucent fill.
                canvas.drawRoundRect(textRect, cornerRadius, cornerRadius, fillPaint);
                canvas.drawRoundRect(textRect, cornerRadius, cornerRadius, strokePaint);

                boolean twoLineLabel = text.split("\n").length > 1;
                // With more than one row, the first row is lifted by 50 px so the block sits
                // higher in the box.
                int rowOffset = twoLineLabel ? 50 : 0;

                // Split name into lines and draw text
                String[] rows = text.split("\n");
                for (String r : rows) {
                    // x is the centre of the text column because textPaint uses CENTER alignment;
                    // subtracting half of (descent + ascent) centres a line vertically on py.
                    canvas.drawText(r,
                            px - arrowLength - gap - (labelWidth / 2),   // x
                            py - ((textPaint.descent() + textPaint.ascent()) / 2) - rowOffset,  // y
                            textPaint);

                    // Moves the next baseline down by one full line height.
                    py = py + (-textPaint.ascent() + textPaint.descent());
                }

                // Saves the drawn box's top-left in screen pixels for containsPoint; until the
                // first draw both values stay at 0.
                boxLeft = left;
                boxTop = top;
            }
        }

        @Override
        public boolean containsPoint(float px, float py) {
            return px > boxLeft && px < boxLeft + bitmapWidth
                    &&
                    py > boxTop && py < boxTop + bitmapHeight;
        }

        @Override
        public float getLabelAnchorX(){
            return touchX;
        }
        @Override
        public float getLabelAnchorY(){
            return touchY;
        }
        /**
         * The anchor chosen in initLabel; selectAt restores the touch point from it when a tap
         * misses while a label is shown.
         */
        public float getAnchorX(){ return this.anchorX; }
        public float getAnchorY(){ return this.anchorY; }
    }

    /**
     * Axis-aligned box in image pixels; edge points are outside because every comparison is
     * strict.
     */
    class RectArea extends BodyMapArea {

        float left, top, right, bottom;

        RectArea(int id, String name, String description, float left, float top, float right, float bottom) {
            super(id, name, description);
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public boolean containsPoint(float px, float py) {
            return px > left && px < right && py > top && py < bottom;
        }
        @Override
        public float getLabelAnchorX(){
            return left;
        }
        @Override
        public float getLabelAnchorY(){
            return top;
        }
    }

    class CircleArea extends BodyMapArea {

        float radius, centerX, centerY;
        float startX, startY, endX, endY;

        /**
         * The centre is the midpoint of the two corners, and the radius is the distance from the
         * centre to the end corner, i.e. half the diagonal. For example, (0,0)-(60,80) gives
         * centre (30,40) and radius 50, so the circle passes through all four corners.
         */
        CircleArea(int id, String name, String description, float startX, float startY, float endX, float endY) {
            super(id, name, description);
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            centerX = (startX + endX) / 2;
            centerY = (startY + endY) / 2;
            float x = centerX - this.endX;
            float y = centerY - this.endY;
            radius = (float) Math.sqrt((x * x) + (y * y));
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // When selected, fills the circle with a red gradient that runs from the start corner
            // toward the centre, over whatever the superclass drew.
            if (selected) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setAlpha(150);
                float startPx = startX * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X];
                float top = startY * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];
                float centerPx = centerX * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X];
                float centerPy = centerY * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];
                int[] colours = {getResources().getColor(R.color.solid_red), getResources().getColor(R.color.semi_solid_red)
                };
                LinearGradient linearGradient = new LinearGradient(startPx, top, centerPx, centerPy, colours, null, Shader.TileMode.CLAMP);
                p.setShader(linearGradient);
                imageMatrix.getValues(matrixValues);
                float cx = centerX * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X];
                float cy = centerY * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];
                // Recomputes the radius in screen pixels: the translations cancel, leaving the
                // image radius times the scale when both axis scales are equal.
                float x = centerX * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X] - (endX * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X]);
                float y = centerY * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y] - (endY * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]);
                float radius = (float) Math.sqrt((x * x) + (y * y));
                canvas.drawCircle(cx, cy, radius, p);
            }
        }

        @Override
        public boolean containsPoint(float px, float py) {
            // Strictly inside the radius counts as a hit; a point exactly on the circle misses.
            float x = centerX - px;
            float y = centerY - py;
            float radius = (float) Math.sqrt((x * x) + (y * y));
            return radius < this.radius;
        }
        @Override
        public float getLabelAnchorX(){
            return centerX;
        }
        @Override
        public float getLabelAnchorY(){
            return centerY;
        }
    }

    class PolyArea extends BodyMapArea {
        /**
         * Vertices in image pixels; the constructor appends a copy of the first vertex, so index
         * i+1 is valid for every real edge.
         */
        ArrayList<Integer> xs = new ArrayList<Integer>();
        ArrayList<Integer> ys = new ArrayList<Integer>();
        float centroidX, centroidY;
        /**
         * Count of real vertices, excluding the closing duplicate.
         */
        int numPoints;
        int minY = -1, maxY = -1;
        int minX = -1, maxX = -1;

        public PolyArea(int id, String name, String description, String coords) {
            super(id, name, description);
            String[] points = coords.split(",");
            // Reads "x1,y1,x2,y2,..." with whitespace trimmed; an unpaired trailing value is
            // skipped by the loop bound, so "10,20,30" yields the single vertex (10,20). At least
            // one pair is needed, otherwise xs.get(0) throws.
            for (int i = 0; i < points.length - 1; i += 2) {
                int x = Integer.parseInt(points[i].trim());
                int y = Integer.parseInt(points[i + 1].trim());
                xs.add(x);
                ys.add(y);
                // Each bound starts at -1 and takes the first vertex's value on the first pass.
                minY = (minY == -1) ? y : Math.min(minY, y);
                maxY = (maxY == -1) ? y : Math.max(maxY, y);
                minX = (minX == -1) ? x : Math.min(minX, x);
                maxX = (maxX == -1) ? x : Math.max(maxX, x);

            }
            numPoints = xs.size();
            // The closing duplicate lets getArea and computeCentroid read vertex i+1 for every i
            // below numPoints.
            xs.add(xs.get(0));
            ys.add(ys.get(0));
            computeCentroid();
        }

        @Override
        public boolean containsPoint(float px, float py) {

            // Even-odd rule: for each edge that straddles the point's y, the crossing x is
            // computed, and a crossing to the right of the point flips the flag, so an odd count
            // means inside. The straddle check also guarantees the edge's y values differ, so the
            // division never divides by zero.
            boolean oddNodes = false;
            for (int i = 0, j = numPoints - 1; i < numPoints; j = i++) {
                if ((ys.get(i) > py) != (ys.get(j) > py)) {
                    if (px < (xs.get(j) - xs.get(i)) *
                            (py - ys.get(i)) / (ys.get(j) - ys.get(i)) + xs.get(i)) {
                        oddNodes = !oddNodes;
                    }
                }
            }
            return oddNodes;
        }

        @Override
        public void draw(Canvas canvas) {
            // Highlighted areas get a blue fill, and a selected area then draws its red gradient
            // on top, so the two states can show at once.
            if (highlighted) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setStrokeWidth(7f);
                p.setAlpha(100);
                imageMatrix.getValues(matrixValues);
                float startX = xs.get(0) * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X];
                float startY = ys.get(0) * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];
                LinearGradient linearGradient = new LinearGradient(startX, startY, centroidX * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X], centroidY * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y], new int[]{ContextCompat.getColor(context, R.color.solid_blue), ContextCompat.getColor(context, R.color.solid_blue)}, null, Shader.TileMode.CLAMP);
                p.setShader(linearGradient);
                Path path = new Path();
                path.moveTo(startX, startY);
                // The path visits every vertex, including the closing duplicate, so it traces the
                // full outline before close.
                for (int i = 0; i < xs.size(); i++) {
                    path.lineTo(xs.get(i) * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X], ys.get(i) * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]);
                }
                path.lineTo(startX, startY);
                path.close();
                canvas.drawPath(path, p);
            }
            if (selected) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setAlpha(150);
                imageMatrix.getValues(matrixValues);
                float startX = xs.get(0) * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X];
                float startY = ys.get(0) * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];
                LinearGradient linearGradient = new LinearGradient(startX, startY, centroidX * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X], centroidY * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y], new int[]{ContextCompat.getColor(context, R.color.solid_red), ContextCompat.getColor(context, R.color.semi_solid_red)}, null, Shader.TileMode.CLAMP);
                p.setShader(linearGradient);
                Path path = new Path();
                path.moveTo(startX, startY);
                for (int i = 0; i < xs.size(); i++) {
                    path.lineTo(xs.get(i) * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X], ys.get(i) * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]);
                }
                path.lineTo(startX, startY);
                path.close();
                canvas.drawPath(path, p);
            }
        }

        public double getArea() {
            // Shoelace formula over the closed vertex list. The square (0,0),(10,0),(10,10),(0,10)
            // sums 0+100+100+0=200, which gives an area of 100.
            double area = 0;

            for (int i = 0; i < numPoints; i++) {
                area += xs.get(i) * ys.get(i + 1) - ys.get(i) * xs.get(i + 1);
            }

            return Math.abs(0.5 * area);
        }

        public void computeCentroid() {
            double cx = 0;
            double cy = 0;

            for (int i = 0; i < numPoints; i++) {
                // The cross term is the negative of the usual centroid formula, and the result is
                // divided by the unsigned area, so the sign is corrected by the abs below. For the
                // same square each sum is -3000; -3000/600 = -5, which becomes centroid (5,5).
                cx += (double) (xs.get(i) + xs.get(i + 1)) * (ys.get(i) * xs.get(i + 1) - xs.get(i) * ys.get(i + 1));
                cy += (double) (ys.get(i) + ys.get(i + 1)) * (ys.get(i) * xs.get(i + 1) - xs.get(i) * ys.get(i + 1));
            }

            double xCord = cx / (6 * getArea());
            double yCord = cy / (6 * getArea());

            // Truncated to whole pixels before the absolute value is taken, so labels anchor at
            // integer coordinates.
            centroidX = Math.abs((int) xCord);
            centroidY = Math.abs((int) yCord);
        }

        @Override
        public float getLabelAnchorX(){
            return centroidX;
        }
        @Override
        public float getLabelAnchorY(){
            return centroidY;
        }
    }

    private class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Accumulates the detector's step factor into zoom. When that overshoots a limit, the
            // step is reduced to just reach it: zoom 2.8 times 1.2 is 3.36, which is clamped to 3,
            // so the step applied becomes 3/2.8 ≈ 1.071.
            float scaleFactor = detector.getScaleFactor();
            float prevZoom = zoom;
            zoom *= scaleFactor;

            if (zoom > maxZoom) {
                zoom = maxZoom;
                scaleFactor = maxZoom / prevZoom;
            } else if (zoom < minZoom) {
                zoom = minZoom;
                scaleFactor = minZoom / prevZoom;
            }
            // How far the translation may go negative at this zoom. For viewWidth 1000, offsetX
            // 100 and zoom 2: 2000-1000-400 = 600.
            maxPanX = (viewWidth * zoom - viewWidth) - (offsetX * 2) * zoom;
            maxPanY = (viewHeight * zoom - viewHeight) - (offsetY * 2) * zoom;
            // While the zoomed content still fits the view on either axis, scaling pivots on the
            // view centre; once it overflows both axes, it pivots on the fingers' focus point.
            if ((contentWidth * zoom <= viewWidth) || (contentHeight * zoom <= viewHeight)) {
                imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
                if (scaleFactor < 1f) {
                    imageMatrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    // When zooming out, one axis is pulled back into -maxPan..0: the vertical axis
                    // if the content is narrower than the view, otherwise the horizontal axis.
                    if (scaleFactor < 1) {
                        int cw = Math.round(contentWidth * zoom);
                        if (cw < viewWidth) {
                            if (y < -maxPanY)
                                imageMatrix.postTranslate(0, -(y + maxPanY));
                            else if (y > 0)
                                imageMatrix.postTranslate(0, -y);
                        } else {
                            if (x < -maxPanX)
                                imageMatrix.postTranslate(-(x + maxPanX), 0);
                            else if (x > 0)
                                imageMatrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                imageMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                // When zooming out with the content larger than the view, both axes are pulled
                // back into -maxPan..0, so no gap opens at an edge.
                if (scaleFactor < 1) {
                    if (x < -maxPanX)
                        imageMatrix.postTranslate(-(x + maxPanX), 0);
                    else if (x > 0)
                        imageMatrix.postTranslate(-x, 0);
                    if (y < -maxPanY)
                        imageMatrix.postTranslate(0, -(y + maxPanY));
                    else if (y > 0)
                        imageMatrix.postTranslate(0, -y);
                }
            }
            // Called on every scale step, not just once per gesture.
            if (zoomListener != null) {
                zoomListener.onChanged();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Setting touchMode to 2 stops ACTION_MOVE from panning while the pinch is in
            // progress.
            touchMode = 2;
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the image first, then the areas, then the labels, so callouts always sit on top.
        super.onDraw(canvas);
        drawAreas(canvas);
        drawLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass resets the transform to the fitted scale at zoom 1, discarding any
        // earlier pan or zoom.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Fit-inside scale. For a 1000x800 view and a 500x500 image: scale 1.6, giving 800x800, so
        // offsetX is 100 and offsetY is 0.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        imageMatrix.setScale(scale, scale);
        setImageMatrix(imageMatrix);
        zoom = 1.0f;

        offsetY = viewHeight - (imageHeight * scale);
        offsetX = viewWidth - (imageWidth * scale);
        offsetY /= 2.0f;
        offsetX /= 2.0f;
        imageMatrix.postTranslate(offsetX, offsetY);
        // In that example the content is 800x800. At zoom 1, maxPanX = 1000-1000-200 = -200 and
        // maxPanY = 0.
        contentWidth = viewWidth - (offsetX * 2);
        contentHeight = viewHeight - (offsetY * 2);
        maxPanX = viewWidth * zoom - viewWidth - (offsetX * 2) * zoom;
        maxPanY = viewHeight * zoom - viewHeight - (offsetY * 2) * zoom;
        setImageMatrix(imageMatrix);
    }

    /**
     * Sets a list of Ids that are allowed to be selected in the bodymap.
     *
     */
    public void setAllowedBodyPartIds(ArrayList<String> allowedBodyPartIds) {
        // Should run after loadAreas, because it matches only areas that are already loaded. A
        // list holding only "0" leaves allowedAreas unchanged.
        this.allowedBodyPartIds = allowedBodyPartIds;
        if (this.allowedBodyPartIds != null ) {
            if (allowedBodyPartIds.size() == 1 && allowedBodyPartIds.get(0).equalsIgnoreCase("0")) {

            } else {
                ArrayList<BodyMapArea> clonedAreas = new ArrayList<>();
                for (String id : allowedBodyPartIds)
                    for (final BodyMapArea area : areas) {
                        // String.valueOf turns a null description into "null". Matches are
                        // highlighted and collected in id order, and an area matched by two ids is
                        // added twice.
                        if (id.equalsIgnoreCase(String.valueOf(area.getDescription()))) {
                            area.setHighlighted(true);
                            clonedAreas.add(area);
                        }
                    }
                allowedAreas = clonedAreas;
            }
        }
    }

    public void setBubbleMovement(boolean b) {
        // When false, all touches take the pan and tap branch, even over a label.
        bubbleMovement = b;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap keeps the previous size, so onMeasure keeps fitting to that size.
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }
    }

    public void setMaxZoom(float maxZoom) {
        // Takes effect on the next scale step; a current zoom above the new limit is not reduced
        // here.
        this.maxZoom = maxZoom;
    }

    public void setOnZoomListener(BodyMapCallback zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setSelectableBodyMapArea(BodyMapArea area) {
        if (area != null) {
            // Makes the area current and highlighted without setting its selected flag, so it is
            // shaded as highlighted rather than as selected.
            selectedArea = area;
            area.setHighlighted(true);
        }
    }

    public void setShouldUpdate(boolean b){
        // Turns highlightRelated on or off for later selections.
        shouldUpdate = b;
    }
}
