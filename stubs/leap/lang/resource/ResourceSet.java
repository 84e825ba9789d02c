// Stand-in for the utility library's leap.lang.resource.ResourceSet: the resources a scan found.
package leap.lang.resource;

import java.util.Iterator;
import java.util.List;

public class ResourceSet implements Iterable<Resource> {

    private final List<Resource> resources;

    ResourceSet(List<Resource> resources) {
        this.resources = resources;
    }

    public int size() {
        return resources.size();
    }

    @Override
    public Iterator<Resource> iterator() {
        return resources.iterator();
    }
}
