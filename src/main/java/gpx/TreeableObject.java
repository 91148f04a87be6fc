package gpx;

import java.util.ArrayList;

//A TreeableObject offers the capability to have children and a parent Object wich is important for
//displaying the objects in a tree-structure
public abstract class TreeableObject {

    // Children of this object
    protected ArrayList children = new ArrayList();
    
    // Link to this objects parent
    protected TreeableObject parent = null;		

    // Type constant
    private int objectType;
    
    // Constants identifying the several types of objects which can be treeable
    public static int GPX_FILE = 1;
    public static int TRACKPOINT = 2;
    public static int WAYPOINT = 3;
    public static int TRACK = 4;
    public static int TRACK_SEGMENT = 5;
    public static int JPG_IMAGE = 6;
    public static int CALIBRATED_MAP = 7;
    public static int KMZ_FILE = 8;
    public static int GPX_DATA_LIST = 9;
    
    protected boolean isLeaf;	

    String name = null;

    // toString
    public abstract String toString();

    // toString(char flag)
    public abstract String toString(char flag);

    //returns true if there are any, else false
    public boolean hasChildren(){
        return !this.children.isEmpty();
    }

    //get children
    public ArrayList getChildren(){
        // Returns the live list, so changes made by callers alter this object's children.
        return this.children;
    }

    //appends a child, returns true if sucessfull else false
    public boolean appendChild(TreeableObject child) {
        if(child != null) {
            // Only adds to the list; the child's parent link is left unchanged.
            return this.getChildren().add(child);
        } else {
            return false;
        }
    }

    //inserts a child at the specified position (indexed) returns true if sucessfull else false
    public boolean insertChild(TreeableObject child, int position) {
        try {
            // Any position from 0 to size is accepted, where size means append; other positions
            // throw and are reported as false.
            this.getChildren().add(position, child);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //appends an array of children to this object
    public boolean appendChildren(TreeableObject[] children) {
        boolean sucess = true;
        
        //appends all of the children in the array to this object
        for (int i = 0; ((sucess) & (i < children.length)); i++) {
            sucess = this.getChildren().add(children[i]);
        }

        return sucess;
    }

    //deletes a child (indexed) from the children list
    public void deleteChild(int index) {
        this.getChildren().remove(index);
    }
    
    //deletes a child from the children list
    public void deleteChild(TreeableObject objToDelete) {
        this.getChildren().remove(objToDelete);
    }
    
    //deletes a specified number of children starting from a specified position
    public void deleteChildren(int start, int number) {
        // the following children move up after each removal
        for (int i = 0; i < (number); i++) {
            // Removing at the same index walks forward: start 2, number 3 removes the original
            // entries 2, 3 and 4. A range past the end throws after the earlier removals have
            // happened.
            this.getChildren().remove(start);
        }
    }

    //deletes all children
    public void deleteAllChildren(){
        this.getChildren().clear();
    }

    //get the object type
    public int getObjectType(){
        return objectType;
    }

    //set the object type
    public void setObjectType(int ot){
        this.objectType = ot;
    }

    //set children
    public void setChildren(ArrayList children){
        // The given list is used directly, not copied.
        this.children = children;
    }

    //get parent
    public TreeableObject getParent() {
        return parent;
    }

    //set parent
    public void setParent(TreeableObject parent) {
        this.parent = parent;
    }
}
