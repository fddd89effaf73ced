/**
 * Names the four cell-count distributions that plate creation can select.
 */
public enum DistributionType {
	POISSON,
	GAUSSIAN,
	EXPONENTIAL,
	ZIPF
}
