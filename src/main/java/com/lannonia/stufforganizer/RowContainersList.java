package com.lannonia.stufforganizer;

/**
 * One row of the containers list: the container's id and name.
 */
public class RowContainersList {
    private String containerId;
    private String containerName;

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }
}
