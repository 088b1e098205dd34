// Stand-in for the uni-app runtime (DCloud's SDK, served by no registry): a component's data from the page.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
