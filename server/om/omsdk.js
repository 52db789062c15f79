// Stand-in Open Measurement service script: blank
