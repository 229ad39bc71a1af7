/*
 * Pairs a frequency with a release and gives the pair value semantics for use in maps and sets.
 * Equality and hashing look only at the frequency and the release's name, so two ReleaseTO objects
 * with the same name count as the same release even if their other fields differ.
 */
package esac.archive.pla.common.model.utils;

import esac.archive.pla.common.model.transferobjects.ReleaseTO;

import java.io.Serializable;
import java.util.Objects;

/**
 * A frequency and a release; two tuples are equal when their frequencies and release names are.
 */
public class FrequencyReleaseTuple implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Integer frequency;
	private final ReleaseTO release;

	public FrequencyReleaseTuple(Integer frequency, ReleaseTO release) {
		this.frequency = frequency;
		this.release = release;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public ReleaseTO getRelease() {
		return release;
	}

	/**
	 * Null-safe: a tuple without a release has a null name, so two release-less tuples with equal
	 * frequencies are equal.
	 */
	private String getReleaseName() {
		return release == null ? null : release.getName();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof FrequencyReleaseTuple)) {
			return false;
		}
		FrequencyReleaseTuple tuple = (FrequencyReleaseTuple) other;
		// Objects.equals treats two nulls as equal, so null frequencies or names match each other
		// rather than throwing.
		return Objects.equals(frequency, tuple.frequency) && Objects.equals(getReleaseName(), tuple.getReleaseName());
	}

	@Override
	public int hashCode() {
		// Hashes exactly the two values equals compares, so equal tuples always share a hash code.
		return Objects.hash(frequency, getReleaseName());
	}

	@Override
	public String toString() {
		return frequency + "/" + getReleaseName();
	}
}
